/*
 * Checks Facebook sign-in, score syncing and logout over two starts of one GameWindow; the second
 * start reads what the first one stored. Before the first start the server's best is seeded in
 * GraphRequest.scores. best reads the device's cached best through GamePrefs, and logged counts
 * matching lines in Robolectric's log, which the interstitial checks rely on.
 */
package com.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.a.a.game.GameScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.game.core.GamePrefs;
import com.game.core.ui.AchievementDialog2;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.LoadingDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * Facebook sign-in as a new player meets it: the first start offers to connect; the menu's
 * Facebook button signs in, hides, and the welcome toast shows the player's name; the server's
 * higher best is taken in, and a run that beats it posts it; at the next start the player is
 * signed in again, and Logout in the pause menu brings the Login button back. Each run's start
 * shows the interstitial, the second one after the first has closed and the next has loaded.
 */
@RunWith(WindowTestRunner.class)
public class SignInTest {
	@Test
	public void signInPostsTheBestAndLogsOut () throws Exception {
		// Clears sign-in state from earlier tests, so the connect prompt shows again.
		Ui.resetFacebook();
		// the player's best on the server, from another device
		GraphRequest.scores.put(LoginManager.userId, 2);
		GameWindow window = new GameWindow(AndroidLauncher.class);
		window.run(90, w -> {
			Ui.toMenu(w);
			assertTrue("the first start offers to connect", w.waitUntil(10, () -> Ui.button("Later") != null));
			w.tap(w.call(() -> Ui.button("Later")));
			assertTrue(w.waitUntil(10, () -> FacebookLoginDialog.getInstance().getStage() == null));
			assertNull(AccessToken.getCurrentAccessToken());
			// Kept so that its visibility can be checked after sign-in.
			Actor login = w.call(() -> Ui.drawn(w, "fb_signin"));
			w.tap(login);
			assertTrue("the welcome toast", w.waitUntil(10, () -> Ui.texts().containsAll(Arrays.asList("Welcome", LoginManager.userName))));
			assertFalse("the Facebook button is hidden", w.call(login::isVisible));
			assertTrue("the server's best is taken in", w.waitUntil(10, () -> best(w) == 2));

			GameScreen run = Ui.startRun(w);
			// Log counts add up over the whole test, hence 1 here and 2 at the next run's start.
			assertTrue("an interstitial at the run's start", w.waitUntil(10, () -> logged("showing interstitial") == 1));
			Ui.runToEnd(w, run, 3);
			assertTrue("the post is under way", w.call(() -> Ui.texts().contains("Submitting score...")));
			// Only a best above 2 counts as the new post.
			assertTrue("the new best is posted", w.waitUntil(10, () -> GraphRequest.scores.get(LoginManager.userId) > 2));
			// The device's cached best and the server's score must match after the post.
			assertEquals((int)w.call(() -> best(w)), (int)GraphRequest.scores.get(LoginManager.userId));

			// Two loads: the first before the first show, the second after that interstitial
			// closed.
			assertTrue("the next interstitial is loaded", w.waitUntil(10, () -> logged("interstitial .* loaded") == 2));
			// The loading dialog has to be gone before Run Again is tapped.
			assertTrue(w.waitUntil(10, () -> LoadingDialog.getInstance().getStage() == null));
			w.tap(w.call(() -> Ui.button("Run Again")));
			assertTrue("an interstitial at the next run's start", w.waitUntil(10, () -> logged("showing interstitial") == 2));
		});
		window.run(60, w -> {
			Ui.toMenu(w);
			assertTrue("signed in again", w.waitUntil(10, () -> Ui.texts().contains("Welcome")));
			assertNull("no connect prompt", w.call(() -> Ui.button("Later")));
			assertNull("no Facebook button", w.call(() -> Ui.drawn(w, "fb_signin")));
			// the toast has the keys while it shows
			assertTrue(w.waitUntil(10, () -> AchievementDialog2.getInstance().getStage() == null));
			// the phone's back key opens the pause menu
			w.key(Input.Keys.BACK);
			assertTrue("the pause menu's Logout", w.waitUntil(10, () -> Ui.drawn(w, "fb_signout") != null));
			w.tap(w.call(() -> Ui.drawn(w, "fb_signout")));
			assertTrue("the Login button is back", w.waitUntil(10, () -> Ui.drawn(w, "fb_signin") != null));
			assertNull(AccessToken.getCurrentAccessToken());
		});
	}

	/** The device's best, as the game keeps it. */
	static int best (GameWindow w) {
		// GamePrefs is built with the device's ANDROID_ID, read through the activity's content
		// resolver.
		return new GamePrefs(Settings.Secure.getString(w.activity().getContentResolver(), Settings.Secure.ANDROID_ID)).getCachedScore();
	}

	/** How many of the phone's log lines match regex. */
	static long logged (String regex) {
		// regex + ".*" lets the pattern match the start of a message, since String.matches needs
		// the whole message to match; "interstitial .* loaded" takes any text between the two
		// words.
		return ShadowLog.getLogs().stream().filter(item -> item.msg.matches(regex + ".*")).count();
	}
}
