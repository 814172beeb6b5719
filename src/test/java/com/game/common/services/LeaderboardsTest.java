/*
 * Exercises Leaderboards against the launcher's FacebookService and the static stores of
 * GraphRequest and LoginManager. One GamePrefs serves as both preferences arguments. Facebook
 * state is reset before the launcher starts and after each test. turns advances both the main
 * looper and libGDX's posted runnables, so asynchronous sign-in, requests and callbacks finish
 * before the assertions.
 */
package com.game.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.a.b.c.a.FacebookService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.game.android.AndroidLauncher;
import com.game.android.Ui;
import com.game.android.WindowTestRunner;
import com.game.core.GamePrefs;
import com.game.core.achievements.AchievementList;
import com.game.core.util.KeyProvider;
import com.game.framework.util.security.KeySource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The achievements as Leaderboards keeps them on the device and on the backend (the Facebook stand-in). */
@RunWith(WindowTestRunner.class)
public class LeaderboardsTest {
	/**
	 * Achievements on the backend are held as this prefix followed by the achievement id, as the
	 * expected lists show.
	 */
	static final String URL = "http://game-site.example/achievements/";

	FacebookService facebook;
	GamePrefs prefs;
	Leaderboards leaderboards;

	@Before
	public void start () throws Exception {
		// Called before the launcher is built too, so it never starts with a previous test's
		// signed-in user or stored data.
		reset();
		// the launcher makes the phone's libGDX (Gdx.app and its preferences) and the Facebook service
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		Field field = AndroidLauncher.class.getDeclaredField("facebook");
		field.setAccessible(true);
		facebook = (FacebookService)field.get(launcher);
		prefs = new GamePrefs("player");
		leaderboards = new Leaderboards(facebook, prefs, prefs, AchievementList.getInstance());
	}

	@After
	public void reset () {
		Ui.resetFacebook();
	}

	/** A count achievement (5 flips) is reached once, by the progress that makes up its target; never again after. */
	@Test
	public void progressReachesTheTargetOnce () {
		// Progress adds up: 3 of 5 leaves it locked, and 2 more reaches 5 and unlocks it (true). A
		// later 5 returns false because it is already unlocked.
		assertFalse(leaderboards.setAchievementProgress("achievement_flip5", 3));
		assertFalse(leaderboards.isAchievementUnlocked("achievement_flip5"));
		assertTrue(leaderboards.setAchievementProgress("achievement_flip5", 2));
		assertTrue(leaderboards.isAchievementUnlocked("achievement_flip5"));
		assertFalse(leaderboards.setAchievementProgress("achievement_flip5", 5));
	}

	/**
	 * Signing in with publishing allowed reconciles the lists: what the device unlocked offline is
	 * posted (announced as a batch), and what the backend holds is kept on the device.
	 */
	@Test
	public void signingInReconcilesTheDevicesAndTheBackendsLists () {
		prefs.addAchievement("achievement_roll");
		// The backend already holds 100m for the default user, while the device holds only roll.
		GraphRequest.achievements.put(LoginManager.userId, new ArrayList<String>(Arrays.asList(URL + "achievement_100m")));
		final List<Object> announced = new ArrayList<Object>();
		leaderboards.publishCallback = new Backend.ResultCallback() {
			public void onSuccess (Object o) {
				announced.add(o);
			}

			public void onFailure () {
				announced.add("failure");
			}
		};
		facebook.setAutoSignIn(true);
		turns();
		// The backend keeps its own entry first and gets roll appended. The callback receives one
		// batch, a list holding only roll.
		assertEquals(Arrays.asList(URL + "achievement_100m", URL + "achievement_roll"), GraphRequest.achievements.get(LoginManager.userId));
		assertTrue(leaderboards.isAchievementUnlocked("achievement_100m"));
		assertEquals("[[achievement_roll]]", announced.toString());
	}

	/** A device's best above the backend's, with publishing declined: the sync reports that it failed. */
	@Test
	public void aSyncThatMayNotPublishFails () {
		// Set before signing in, so the login grants no publish permission.
		LoginManager.grantPublish = false;
		facebook.setAutoSignIn(true);
		turns();
		// as GameApp.create sets the key of the stored best
		KeySource.instance = new KeySource(new KeyProvider());
		prefs.setCachedScore(50);
		final List<String> heard = new ArrayList<String>();
		leaderboards.syncScores(new Leaderboards.PublishCallback() {
			public void onUpToDate () {
				heard.add("up to date");
			}

			public void onDone () {
				heard.add("done");
			}

			public void onError (String s) {
				heard.add("error: " + s);
			}
		});
		turns();
		// The error is the only thing heard, and the scores store stays empty, so the device's 50
		// was never posted.
		assertEquals(Arrays.asList("error: Publishing not allowed."), heard);
		assertTrue(GraphRequest.scores.isEmpty());
	}

	/** The phone's main looper and render thread, for some turns. */
	static void turns () {
		Array<Runnable> runnables = ((AndroidApplication)Gdx.app).getRunnables();
		// Ten passes give work that one side posts to the other time to finish, such as a looper
		// task that posts a runnable.
		for (int turn = 0; turn < 10; turn++) {
			shadowOf(Looper.getMainLooper()).idle();
			// the phone's render thread
			Array<Runnable> due = new Array<Runnable>(runnables);
			runnables.clear();
			for (Runnable runnable : due)
				runnable.run();
		}
	}
}
