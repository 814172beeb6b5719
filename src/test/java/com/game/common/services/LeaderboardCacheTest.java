/*
 * Builds a LeaderboardCache on the social client the launcher made, read from its private field,
 * and checks the file the cache keeps. Scores passed through CachingScoresCallback reach the
 * wrapped listener unchanged and load back in order. A file written by hand with a leading int of
 * 2 loads as null.
 */
package com.game.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataOutput;
import com.game.android.AndroidLauncher;
import com.game.android.WindowTestRunner;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The leaderboard's scores kept on the device, in the phone's local files. */
@RunWith(WindowTestRunner.class)
public class LeaderboardCacheTest {
	LeaderboardCache cache;

	@Before
	public void start () throws Exception {
		// the launcher makes the phone's libGDX (Gdx.app, Gdx.files) and the Facebook service
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		Field facebook = AndroidLauncher.class.getDeclaredField("facebook");
		facebook.setAccessible(true);
		cache = new LeaderboardCache((SocialClient)facebook.get(launcher));
	}

	/** The scores received are passed on and written; read back, they come in the same order. */
	@Test
	public void scoresReadBackAsReceived () {
		final Array<Score> received = new Array<Score>();
		Array<Score> scores = Array.with(new Score("Other Player", "200", 150), new Score("Local Player", "100", 106));
		// onScores is called directly rather than through a backend; the wrapper both forwards the
		// list and writes it to the cache.
		new LeaderboardCache.CachingScoresCallback(cache, new Backend.ScoreListCallback() {
			public void onScores (Array<Score> scores) {
				received.addAll(scores);
			}

			public void onError (String s) {
			}
		}).onScores(scores);
		assertEquals(scores, received);

		Array<Score> read = cache.loadScores();
		assertEquals(2, read.size);
		// Each score is checked as name, id and score joined, so a swap of any two fields would
		// show.
		assertEquals("Other Player 200 150", read.get(0).userName + " " + read.get(0).userId + " " + read.get(0).score);
		assertEquals("Local Player 100 106", read.get(1).userName + " " + read.get(1).userId + " " + read.get(1).score);
	}

	/** A file of another version reads as no cache. */
	@Test
	public void anotherVersionReadsAsNone () throws Exception {
		// Written under the cache's own file name: a first int of 2, which the loader treats as
		// another version, then the fields of one entry. loadScores must return null rather than
		// read them.
		DataOutput out = new DataOutput(DiskCache.openOutput("leaderboardcache"));
		out.writeInt(2);
		out.writeInt(1);
		out.writeString("200");
		out.writeString("Other Player");
		out.writeInt(150);
		out.close();
		assertNull(cache.loadScores());
	}
}
