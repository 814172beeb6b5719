/*
 * Keeps the last leaderboard received from the backend in a disk file named "leaderboardcache" so
 * it can be served when a later request fails. CachingScoresCallback wraps a caller's
 * ScoreListCallback: on success it rewrites the file and then forwards the scores; on error it
 * reads the file back through loadScores and forwards that, or reports a connection error if
 * nothing could be read. The file holds a version int, a count, then userId, userName and score
 * for each entry.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.DataOutput;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the file written by its CachingScoresCallback; both sides must agree on the layout.
 */
public final class LeaderboardCache {
	public Backend backend;
	public SocialClient social;
	
	public LeaderboardCache(SocialClient social) {
		this.social = social;
		this.backend = social.getBackend();
	}
	
	/**
	 * Returns null when DiskCache gives no stream or throws GdxRuntimeException; a file whose
	 * count is 0 yields an empty Array rather than null, which onError then forwards as a
	 * successful result.
	 */
	public final Array<Score> loadScores() {
		try {
			InputStream is = DiskCache.openInput("leaderboardcache");
			if (is == null)
				return null;
			
			DataInput in = new DataInput(is);
			// Entries read before a read error are still returned.
			Array<Score> res = null;
			try {
				// Version 1 must match what CachingScoresCallback writes. On a mismatch res is still
				// unset, so null is returned.
				if (in.readInt() != 1)
					throw new IOException("Incorrect file version");
				
				// A negative count skips the loop and produces an empty list.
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
				Gdx.app.log(getClass().getName(), "Could not read leaderboard cache file.");
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					Gdx.app.error(getClass().getName(), "Closing file failed.");
				}
			}
			return res;
		} catch (GdxRuntimeException e) {
			Gdx.app.debug(getClass().getName(), "Could not read leaderboard results from cache.");
		}
		return null;
	}

	public static final class CachingScoresCallback implements Backend.ScoreListCallback {
		final LeaderboardCache leaderboardCache;
		final Backend.ScoreListCallback callback;
	
		public CachingScoresCallback(LeaderboardCache leaderboardCache, Backend.ScoreListCallback callback) {
			this.leaderboardCache = leaderboardCache;
			this.callback = callback;
		}
	
		@Override public final void onScores(Array<Score> scores) {
			Gdx.app.debug(getClass().getName(), "Scores received.");
		
			// Write the scores to cache first.
			try {
				// The file is overwritten before the caller sees the scores; if writing fails the
				// error is only logged and the scores are still forwarded below.
				OutputStream out = DiskCache.openOutput("leaderboardcache");
				DataOutput dataOut = new DataOutput(out);
				try {
					dataOut.writeInt(1); // version
					dataOut.writeInt(scores.size);
					for (Score sc : scores) {
						dataOut.writeString(sc.userId);
						dataOut.writeString(sc.userName);
						dataOut.writeInt(sc.score);
					}
				} finally {
					try {
						dataOut.close();
					} catch (IOException e) {
						Gdx.app.error(leaderboardCache.getClass().getName(), "Closing file failed.");
					}
				}
			} catch (IOException | GdxRuntimeException e) {
				Gdx.app.error(getClass().getName(), "Could not write cache data to file.");
			}
		
			callback.onScores(scores);
		}
		/**
		 * The server message s is not passed on; the caller receives either the cached scores or
		 * the fixed text "Connection error".
		 */
		@Override public final void onError(String s) {
			Gdx.app.error(getClass().getName(), "Error requesting scores. Trying cache.");
			Array<Score> scores = leaderboardCache.loadScores();
			if (scores != null) {
				callback.onScores(scores);
			} else {
				callback.onError("Connection error");
			}
		}
	}
}
