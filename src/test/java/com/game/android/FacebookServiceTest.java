/*
 * Robolectric tests that build the AndroidLauncher activity and drive its FacebookService, then
 * check what the service, its Backend and the Graph request classes record. Every event is
 * appended to heard, and each test compares that ordered list. Static state in the Facebook
 * classes is cleared before and after each test. Callbacks run only when the main looper is idled,
 * so each action is followed by idle().
 */
package com.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.a.b.c.a.FacebookService;
import com.badlogic.gdx.utils.Array;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.game.common.services.Achievement;
import com.game.common.services.Backend;
import com.game.common.services.Score;
import com.game.common.services.SocialClient;
import com.game.common.services.SocialUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FacebookService (sign-in, publish permission) and its backend FacebookService2 against the
 * Facebook stand-in, on the phone's launcher: the login window's answer comes back through the
 * launcher's onActivityResult, on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookServiceTest {
	/**
	 * The id that LoginManager signs in as; scores and achievements are keyed by it.
	 */
	static final String ME = LoginManager.userId;
	static final String ACHIEVEMENTS = AndroidLauncher.SITE + "achievements/";

	FacebookService facebook;
	Backend backend;
	/** what the sign-in listener and the callbacks heard, in order */
	final List<String> heard = new ArrayList<String>();

	@Before
	public void start () {
		// Calling reset first clears static state left by any earlier test class, not only by this
		// one.
		reset();
		// setup() runs onCreate, so the service under test is the exact one the launcher built.
		facebook = Robolectric.buildActivity(AndroidLauncher.class).setup().get().facebook;
		facebook.setSignInListener(new SocialClient.SignInListener() {
			public void onSignedIn () {
				heard.add("signed in");
			}

			public void onSignInFailed (String s) {
				heard.add("failed: " + s);
			}

			public void onPublishNotified () {
				heard.add("publish");
			}

			public void onNonFatalError (String s) {
				heard.add("non-fatal: " + s);
			}
		});
		// as the game does once its splash is done, with no one signed in on the device
		facebook.setAutoSignIn(false);
		// The Backend comes from the same service, so it shares its sign-in and permissions.
		backend = facebook.getBackend();
	}

	@After
	public void reset () {
		Ui.resetFacebook();
	}

	void signIn () {
		facebook.signIn();
		idle();
		// Clearing heard leaves a test only its own events after the setup sign-in.
		heard.clear();
	}

	static void idle () {
		// In paused looper mode, posted work runs only here, so callbacks arrive at known points.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInWithoutATokenLogsInThenAsksToPublish () {
		facebook.signIn();
		idle();
		// the read login signs in and asks for the publish permission, whose login signs in again
		assertEquals(Arrays.asList("signed in", "signed in", "publish"), heard);
		assertTrue(facebook.isConnected());
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(
			Arrays.asList("public_profile", "user_friends", "publish_actions")));
		facebook.loadUser(new SocialClient.UserCallback() {
			public void onUserLoaded (SocialUser user) {
				heard.add("user " + user.userId + " " + user.displayName);
			}

			public void onError (String s) {
				heard.add("user error: " + s);
			}
		});
		idle();
		assertEquals("user " + LoginManager.userName + " " + ME, heard.get(3));
	}

	@Test
	public void signInWithATokenSkipsTheLogin () {
		signIn();
		// a login window would now be closed by the player
		LoginManager.cancel = true;
		facebook.signIn();
		idle();
		assertEquals(Arrays.asList("signed in", "publish"), heard);
	}

	@Test
	public void cancelAndErrorFailTheSignIn () {
		LoginManager.cancel = true;
		facebook.signIn();
		idle();
		LoginManager.cancel = false;
		LoginManager.error = "Network unreachable";
		facebook.signIn();
		idle();
		// Failures report through onSignInFailed and are never retried, so two sign-ins give
		// exactly two entries.
		assertEquals(Arrays.asList("failed: Cancelled", "failed: Network unreachable"), heard);
		assertFalse(facebook.isConnected());
	}

	@Test
	public void withoutThePublishPermissionNoScoreIsPosted () {
		LoginManager.grantPublish = false;
		signIn();
		SocialClient.AuthCallback check = new SocialClient.AuthCallback() {
			public void onPublishAllowed (boolean allowed) {
				heard.add("allowed " + allowed);
			}
		};
		facebook.checkPublishPermission(check);
		// The score is posted without a sign-in error: the missing permission alone fails it, and
		// nothing reaches GraphRequest.scores.
		backend.submitScore(120, voidCallback("post"));
		idle();
		assertEquals(Arrays.asList("allowed false", "post error: No publish permissions."), heard);
		assertTrue(GraphRequest.scores.isEmpty());
		// asked again, the player grants it
		LoginManager.grantPublish = true;
		// Asking again runs another login, which signs in and notifies publish before the next
		// check answers true.
		facebook.requestPublishPermissions();
		idle();
		facebook.checkPublishPermission(check);
		backend.submitScore(120, voidCallback("post"));
		idle();
		// heard keeps the earlier two entries, so the list covers the whole test in order.
		assertEquals(Arrays.asList("allowed false", "post error: No publish permissions.", "signed in", "publish", "allowed true", "post done"), heard);
		assertEquals(Integer.valueOf(120), GraphRequest.scores.get(ME));
	}

	@Test
	public void anAchievementBatchReportsTheIdsThatWereUnlocked () {
		signIn();
		GraphRequest.failures.put(ACHIEVEMENTS + "runner", new FacebookRequestError(2, "Service temporarily unavailable"));
		// "runner" fails, so the success result lists only the other ids in their given order; it
		// prints through toString as "[first, faceplant]".
		backend.unlockAchievements(Array.with("first", "runner", "faceplant"), resultCallback("batch"));
		idle();
		assertEquals(Collections.singletonList("batch [first, faceplant]"), heard);
		assertEquals(Arrays.asList(ACHIEVEMENTS + "first", ACHIEVEMENTS + "faceplant"), GraphRequest.achievements.get(ME));
		// a batch whose every unlock fails
		backend.unlockAchievements(Array.with("runner"), resultCallback("batch"));
		idle();
		// The first batch's entry stays at index 0; a batch where no unlock succeeds calls
		// onFailure, not onSuccess with an empty list.
		assertEquals("batch failure", heard.get(1));
	}

	@Test
	public void aGraphErrorReachesEachCallback () {
		signIn();
		FacebookRequestError error = new FacebookRequestError(1, "An unknown error occurred");
		// Every path the calls below touch is made to fail with the same error.
		for (String path : new String[] {"me", "me/scores", "me/achievements", "me/friends", AndroidLauncher.FACEBOOK_APP_ID + "/scores",
			"me/permissions/publish_actions"})
			GraphRequest.failures.put(path, error);
		facebook.loadUser(new SocialClient.UserCallback() {
			public void onUserLoaded (SocialUser user) {
				heard.add("user");
			}

			public void onError (String s) {
				heard.add("user: " + s);
			}
		});
		backend.loadPlayerScore(new Backend.ScoreCallback() {
			public void onScore (Score s) {
				heard.add("score");
			}

			public void onError (String s) {
				heard.add("score: " + s);
			}
		});
		backend.submitScore(5, voidCallback("post"));
		backend.loadScores(new Backend.ScoreListCallback() {
			public void onScores (Array<Score> scores) {
				heard.add("scores");
			}

			public void onError (String s) {
				heard.add("scores: " + s);
			}
		});
		backend.loadAchievements(new Backend.AchievementsCallback() {
			public void onAchievements (Array<Achievement> achs) {
				heard.add("achievements");
			}

			public void onError (String s) {
				heard.add("achievements: " + s);
			}
		});
		backend.unlockAchievement("first", resultCallback("unlock"));
		backend.loadFriends(resultCallback("friends"));
		facebook.setPublishEnabled(false);
		idle();
		// All calls are queued before the single idle, and the expected order matches the calls'
		// order. Each call turns the error into its own message: most show a fixed text, while the
		// score post and the publish switch pass on the Graph message.
		assertEquals(Arrays.asList("user: Not connected", "score: Connection error", "post error: An unknown error occurred",
			"scores: Connection error", "achievements: Connection error", "unlock failure", "friends failure",
			"non-fatal: An unknown error occurred"), heard);
		// A failed user load leaves no profile behind.
		assertNull(Profile.getCurrentProfile());
	}

	Backend.VoidCallback voidCallback (final String name) {
		return new Backend.VoidCallback() {
			public void onDone () {
				heard.add(name + " done");
			}

			public void onError (String s) {
				heard.add(name + " error: " + s);
			}
		};
	}

	Backend.ResultCallback resultCallback (final String name) {
		return new Backend.ResultCallback() {
			public void onSuccess (Object o) {
				// onSuccess writes the object through toString, so a list of ids prints in
				// brackets.
				heard.add(name + " " + o);
			}

			public void onFailure () {
				heard.add(name + " failure");
			}
		};
	}
}
