package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the file written by LeaderboardCache$1; both sides must agree on the layout.
 */
public final class LeaderboardCache {
	public Backend backend;
	public SocialClient social;
	
	public LeaderboardCache(SocialClient social) {
		this.social = social;
		this.backend = social.getBackend();
	}
	
	public final Array<Score> loadScores() {
		try {
			InputStream is = DiskCache.openInput("leaderboardcache");
			// No cache file gives null, the same result as an unreadable one.
			if (is == null)
				return null;
			
			DataInput in = new DataInput(is);
			// Entries read before a read error are still returned.
			Array<Score> res = null;
			try {
				// Version 1 must match what LeaderboardCache$1 writes. On a mismatch res is still
				// unset, so null is returned.
				if (in.readInt() != 1)
					throw new IOException("Incorrect file version");
				
				int n = in.readInt();
				res = new Array<Score>();
				for (int i = 0; i < n; ++i) {
					Score sc = new Score();
					sc.userId = in.readString();
					sc.userName = in.readString();
					sc.score = in.readInt();
					res.add(sc);
				}
			} catch (IOException e) {
				Gdx.app.log(LeaderboardCache.this.getClass().getName(), "Could not read leaderboard cache file.");
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					Gdx.app.error(LeaderboardCache.this.getClass().getName(), "Closing file failed.");
				}
			}
			return res;
		} catch (GdxRuntimeException e) {
			Gdx.app.debug(LeaderboardCache.this.getClass().getName(), "Could not read leaderboard results from cache.");
		}
		return null;
	}
}
