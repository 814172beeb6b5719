/*
 * Tests the menu's flows through a live game window, some over two successive starts of the same
 * GameWindow, with preferences written in between so the second start reads them. Each test reads
 * and writes the GamePrefs preferences directly to set up cases and to check what the game stored.
 * The helpers produce input: corners taps screen corners, drag sends a touch-down followed by a
 * series of drags, and scrollPane finds the first ScrollPane in the actor tree.
 */
package com.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.game.core.GameApp;
import com.game.core.GamePrefs;
import com.game.core.screens2.MenuScreen;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.RateAppDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The menu and its dialogs: connect prompt, rage mode, rate, About, Challenge! and Share. */
@RunWith(WindowTestRunner.class)
public class MenuTest {
	/**
	 * The only link the Yes! button is expected to open, checked at index 0 of the opened links.
	 */
	static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.game.android";

	/**
	 * First start: the connect prompt; the corners tapped in order (after a wrong corner has made the
	 * sequence start over) turn on rage mode, whose run is tinted red, starts at 360 and keeps its
	 * own best. With the stored start count at 2, the next start asks for a rating (and not to
	 * connect): Yes opens the store link and stores that the game is rated. About, from the pause
	 * menu, scrolls, opens its links and closes.
	 */
	@Test
	public void connectPromptRageModeRateAndAbout () throws Exception {
		GameWindow window = new GameWindow(AndroidLauncher.class);
		// A one-element array lets the lambda store the rage best for the checks that follow.
		final int[] rageBest = new int[1];
		window.run(120, w -> {
			final Preferences prefs = new GamePrefs(null).prefs;
			Ui.toMenu(w);
			Ui.later(w);

			// 0, 1 and then 3 breaks the order at the third tap, so the sequence starts over; 2,
			// 3, 0 on its own is not the full sequence, so rage mode stays off and the normal
			// label still shows.
			corners(w, 0, 1, 3, 2, 3, 0);
			assertTrue("a wrong corner starts over", w.call(() -> Ui.texts().contains("Break your record! 0m")));
			// The full order, top-left, top-right, bottom-left, bottom-right and back to top-left,
			// turns rage mode on.
			corners(w, 0, 1, 2, 3, 0);
			assertEquals("the rage label", Arrays.asList("Biggest rage: 0m"), w.call(() -> Ui.texts()));

			final GameScreen run = Ui.startRun(w);
			assertTrue("the run is tinted red", w.call(() -> {
				for (Actor actor : run.hud.getActors()) {
					// Looks for a translucent red actor on the HUD, which is the run's tint.
					if (actor.getColor().equals(new Color(1, 0, 0, 0.3f))) return true;
				}
				return false;
			}));
			// Only the label's prefix is matched, so any digits after 7.2 pass.
			assertTrue("it starts at 360 (7.2 m/s)", Ui.playUntil(w, run, 10, () -> run.hud.speedLabel.getText().toString().startsWith("7.2")));
			// The rage achievement is stored as soon as the run starts, before the run ends.
			assertTrue("its achievement", prefs.getBoolean("achieved-achievement_rage"));
			Ui.runToEnd(w, run, 3);
			// The distance is read once the run has ended; the R prefix below marks this best as
			// rage mode's.
			rageBest[0] = w.call(() -> Ui.metres(run));
			assertTrue("its own best", w.waitUntil(10, () -> Ui.texts().contains("(Best: R" + rageBest[0] + "m)")));
			w.tap(w.call(() -> Ui.button("Main Menu")));
			assertTrue(w.waitUntil(30, () -> Ui.onMenu((GameApp)w.listener())
				&& Ui.texts().contains("Biggest rage: " + rageBest[0] + "m")));
			// hiScore is never written, since the rage run keeps its own best.
			assertFalse("the normal best is untouched", prefs.contains("hiScore"));
			// Stored as 2, so the next window run is start 3, one of the starts that ask for a
			// rating.
			w.perform(() -> prefs.putInteger("startCount", 2).flush());
		});
		window.run(90, w -> {
			final Preferences prefs = new GamePrefs(null).prefs;
			// Links are collected in the order they are opened: index 0 is the store link and
			// index 1 the site from About.
			final List<String> links = Ui.keepLinks(w);
			Ui.toMenu(w);
			assertTrue("the rate prompt on start 3", w.waitUntil(10, () -> Ui.button("Yes!") != null));
			assertFalse("the connect prompt shows once", w.call(() -> Ui.texts().contains("Login to")));
			w.tap(w.call(() -> Ui.button("Yes!")));
			assertEquals(Arrays.asList(STORE_LINK), links);
			assertTrue("rated", prefs.getBoolean("ratedApp"));
			// The prompt stays open after Yes!, so Later is tapped to close it.
			w.tap(w.call(() -> Ui.button("Later")));
			assertTrue(w.waitUntil(10, () -> Ui.button("Yes!") == null));

			final GameScreen run = Ui.startRun(w);
			assertTrue(w.waitUntil(10, () -> run.mode == GameScreen.GameState.RUNNING));
			// Escape during a running run opens the pause menu, where the about button is.
			w.key(Input.Keys.ESCAPE);
			assertTrue(w.waitUntil(10, () -> Ui.styled(w, "about") != null));
			w.tap(w.call(() -> Ui.styled(w, "about")));
			assertTrue("About opens", w.waitUntil(10, () -> Ui.button("Close") != null));
			w.tap(w.call(() -> Ui.button("www.studio.example")));
			assertEquals("http://www.studio.example", links.get(1));
			// The first ScrollPane found depth-first under the stage root is taken as the credits.
			final ScrollPane credits = w.call(() -> scrollPane(Ui.stage().getRoot()));
			// Drags up by 100 px from (400, 300); a scrollY above 0 then shows that the credits
			// moved.
			drag(w, 400, 300, 100);
			assertTrue("the credits scroll", w.waitUntil(10, () -> credits.getScrollY() > 0));
			w.tap(w.call(() -> Ui.button("Close")));
			assertTrue("Close closes", w.waitUntil(10, () -> Ui.button("Close") == null));
			w.tap(w.call(() -> Ui.styled(w, "about")));
			assertTrue(w.waitUntil(10, () -> Ui.button("Close") != null));
			// beside Close, under the credits
			w.tap(100, 412);
			assertTrue("a tap outside closes", w.waitUntil(10, () -> Ui.button("Close") == null));
		});
	}

	/**
	 * The rate prompt's rules, as the menu comes up: on starts 3, 6 and 10, else once in each band of
	 * games played (5-9, 15-29, 30 on), storing the games played it showed at; once in a start of
	 * the game; never once rated. Escape closes it, and the connect prompt, once.
	 */
	@Test
	public void ratePromptRules () throws Exception {
		GameWindow window = new GameWindow(AndroidLauncher.class);
		window.run(90, w -> {
			final GameApp game = (GameApp)w.listener();
			final Preferences prefs = new GamePrefs(null).prefs;
			Ui.toMenu(w);
			Ui.later(w);
			// start count, games played, games played at the last prompt, whether it shows, and the
			// game's start that has shown it
			int[][] cases = {{3, 0, 0, 1, 0}, {4, 4, 0, 0, 0}, {4, 7, 0, 1, 0}, {4, 8, 7, 0, 0}, {4, 12, 7, 0, 0},
				{4, 15, 7, 1, 0}, {4, 30, 20, 1, 0}, {10, 31, 30, 1, 0}, {6, 31, 30, 0, 1}};
			for (final int[] c : cases) {
				w.perform(() -> {
					// Written together and flushed before the menu is reset, so the prompt check
					// reads all three values.
					prefs.putInteger("startCount", c[0]).putInteger("gamesPlayed", c[1]).putInteger("rateDialogShownGamesCount", c[2]).flush();
					// The in-memory once-per-start flag, set from the case's fifth column.
					game.ratePromptShown = c[4] == 1;
					((MenuScreen)game.screens.currentScreen).setMode(MenuScreen.Mode.INITIALISING);
				});
				// Two frames for the INITIALISING menu to decide whether to show the prompt.
				w.waitFrames(2);
				// The case's contents serve as the failure message, naming the row that failed.
				assertEquals(Arrays.toString(c), c[3] == 1, w.call(() -> Ui.button("Yes!") != null));
				if (c[3] == 1) {
					// When the prompt shows, the games played at that moment are stored, so the
					// band rule can skip it later.
					assertEquals(c[1], prefs.getInteger("rateDialogShownGamesCount"));
					w.tap(w.call(() -> Ui.button("Later")));
					assertTrue(w.waitUntil(10, () -> Ui.button("Yes!") == null));
				}
			}
			w.perform(() -> {
				// Start 3 would show the prompt, so ratedApp alone must be what keeps it hidden.
				prefs.putBoolean("ratedApp", true).putInteger("startCount", 3).flush();
				game.ratePromptShown = false;
				((MenuScreen)game.screens.currentScreen).setMode(MenuScreen.Mode.INITIALISING);
			});
			w.waitFrames(2);
			assertNull("rated", w.call(() -> Ui.button("Yes!")));
			// escape closes a prompt once: its callback hears one close
			final int[] closes = new int[2];
			w.perform(() -> RateAppDialog.getInstance().showOn(Ui.stage(), () -> closes[0]++));
			w.key(Input.Keys.ESCAPE);
			w.perform(() -> FacebookLoginDialog.getInstance().showOn(Ui.stage(), () -> closes[1]++));
			w.key(Input.Keys.ESCAPE);
			w.waitFrames(2);
			assertEquals("[1, 1]", Arrays.toString(closes));
		});
	}

	/**
	 * Challenge! after a run, signed in, with the game over dialog open for 3 s: a game request naming
	 * the best that the dialog shows goes out through Facebook, and "Human Touch" is unlocked. Share, in the leaderboard, posts the game's link.
	 */
	@Test
	public void challengeAndShare () throws Exception {
		Ui.resetFacebook();
		GameWindow window = new GameWindow(AndroidLauncher.class);
		window.run(90, w -> {
			final Preferences prefs = new GamePrefs(null).prefs;
			Ui.toMenu(w);
			Ui.later(w);
			w.tap(w.call(() -> Ui.drawn(w, "fb_signin")));
			assertTrue("signed in", w.waitUntil(10, () -> Ui.drawn(w, "fb_signin") == null));
			final GameScreen run = Ui.startRun(w);
			Ui.runToEnd(w, run, 3);
			assertTrue(w.waitUntil(10, () -> !Ui.texts().contains("Submitting score...") && Ui.button("Challenge!") != null));
			// 180 frames stand for the 3 s that the test's description names.
			w.waitFrames(180);
			final String best = w.call(() -> {
				// Takes off the 7 characters of "(Best: " and the trailing "m)", so "(Best: 42m)"
				// gives "42".
				for (String text : Ui.texts()) if (text.startsWith("(Best: ")) return text.substring(7, text.length() - 2);
				return null;
			});
			w.tap(w.call(() -> Ui.button("Challenge!")));
			assertTrue("Human Touch", w.waitUntil(10, () -> prefs.getBoolean("achieved-achievement_human_touch")));
			// Exactly one game request went out.
			assertEquals(1, (int)w.call(() -> GraphRequest.requests.size()));
			assertEquals("the best that the dialog shows", LoginManager.userName + " has scored " + best + " points! Can you beat that?",
				w.call(() -> GraphRequest.requests.get(0).getString("message")));

			w.tap(w.call(() -> Ui.button("Leaderboard")));
			assertTrue(w.waitUntil(10, () -> Ui.texts().contains(LoginManager.userName) && Ui.button("Share") != null));
			w.tap(w.call(() -> Ui.button("Share")));
			// Both the feed size and the posted link have to hold at once for the wait to end.
			assertTrue("Share posts the link", w.waitUntil(10, () -> GraphRequest.feed.size() == 1
				&& "http://game-site.example/".equals(GraphRequest.feed.get(0).getString("link"))));
		});
	}

	/** Taps the menu's corner boxes: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
	static void corners (GameWindow w, int... corners) throws Exception {
		for (int corner : corners) {
			// Even corners tap at x = 10 and odd ones at WIDTH - 10; corners below 2 tap at y =
			// 10, the rest at HEIGHT - 10, so corner 3 is (WIDTH - 10, HEIGHT - 10).
			w.tap(corner % 2 == 0 ? 10 : GameWindow.WIDTH - 10, corner < 2 ? 10 : GameWindow.HEIGHT - 10);
		}
		// Two frames let the menu react to the last tap before the caller checks it.
		w.waitFrames(2);
	}

	/** A finger put down at x, y, moved up by distance pixels over some frames, and lifted. */
	static void drag (GameWindow w, int x, int y, int distance) throws Exception {
		// Eleven events: a touch-down at i = 0, then ten drags each a tenth further up; y = 300
		// and distance = 100 give 300, 290, ..., 200.
		for (int i = 0; i <= 10; i++) {
			// Copied into final locals because the lambda cannot capture the changing loop
			// variable.
			final int at = y - distance * i / 10, step = i;
			w.perform(() -> {
				if (step == 0) Gdx.input.getInputProcessor().touchDown(x, at, 0, Input.Buttons.LEFT);
				else Gdx.input.getInputProcessor().touchDragged(x, at, 0);
			});
		}
		// Lifted at the last dragged point.
		w.touchUp(x, y - distance);
	}

	/**
	 * Returns the first ScrollPane found depth-first, or null when there is none.
	 */
	static ScrollPane scrollPane (Actor actor) {
		if (actor instanceof ScrollPane) return (ScrollPane)actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group)actor).getChildren()) {
				ScrollPane found = scrollPane(child);
				if (found != null) return found;
			}
		}
		return null;
	}
}
