package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataOutput;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a score callback. Fresh results are cached before being passed on, and network errors fall
 * back to the cache.
 */
public final class LeaderboardCache$1 implements Backend.ScoreListCallback {
	final LeaderboardCache leaderboardCache;
	final Backend.ScoreListCallback callback;
	
	public LeaderboardCache$1(LeaderboardCache leaderboardCache, Backend.ScoreListCallback callback) {
		this.leaderboardCache = leaderboardCache;
		this.callback = callback;
	}
	
	@Override public final void onScores(Array<Score> scores) {
		Gdx.app.debug(getClass().getName(), "Scores received.");
		
		// Write the scores to cache first.
		try {
			OutputStream out = DiskCache.openOutput("leaderboardcache");
			DataOutput dataOut = new DataOutput(out);
			try {
				// This is the layout LeaderboardCache.loadScores reads: version int, count, then
				// userId, userName and score for each entry.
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
		
		// This is reached even when writing the cache failed.
		callback.onScores(scores);
	}
	@Override public final void onError(String s) {
		Gdx.app.error(getClass().getName(), "Error requesting scores. Trying cache.");
		// A partially read cache still counts as a result; only a null one reports an error.
		Array<Score> scores = leaderboardCache.loadScores();
		if (scores != null) {
			callback.onScores(scores);
		} else {
			callback.onError("Connection error");
		}
	}
}
