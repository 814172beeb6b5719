/*
 * Drives one signed-in session through a live game window to check scores and achievements end to
 * end. leaderboardAndAchievements seeds GraphRequest's static users and scores maps with three
 * players ahead, sets the login identity, and hands play to the window. play caches the players'
 * pictures locally, signs in, sets the jump progress, and flattens the level by replacing
 * MathUtils.random. It then reads the game over dialog's Leaderboard and the pause menu's Trophies
 * through the helpers, which walk the scene2d actor tree. LoginManager's statics and
 * MathUtils.random are global, so both are restored in a finally block for later tests.
 */
package com.game.android;

import static com.game.android.Ui.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.game.common.services.Backend;
import com.game.common.services.Leaderboards;
import com.game.common.util.CacheKeys;
import com.game.core.game.world.Game;
import com.game.core.game.world.Player;
import com.game.core.ui.AchievementDialog;
import com.game.core.ui.AchievementDialog2;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.GameOverDialog;
import com.game.core.ui.LoadingDialog;
import com.game.core.ui.ScoresDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The leaderboard and the achievements as a player signed in meets them: a run
 * past 100 m is announced, the game over dialog's Leaderboard lists the backend's scores (and the
 * cached ones when the request fails), the pause menu's Trophies lists what is unlocked, and a
 * count achievement unlocks on the run that reaches its target.
 */
@RunWith(WindowTestRunner.class)
public class LeaderboardTest {
	/**
	 * ME is the local player's id; OTHER is a prefix to which 0, 1 or 2 is appended, giving the
	 * three other players' ids.
	 */
	static final String ME = "100000000000001", OTHER = "20000000000000";
	/**
	 * Achievements are held in GraphRequest.achievements as this prefix followed by the
	 * achievement's key.
	 */
	static final String URL = AndroidLauncher.SITE + "achievements/";

	@Test
	public void leaderboardAndAchievements () throws Exception {
		// Clears sign-in state left by earlier tests, so the first start shows the connect prompt
		// again.
		Ui.resetFacebook();
		// Saved so the finally block can put the static login identity back.
		String userId = LoginManager.userId, userName = LoginManager.userName;
		LoginManager.userId = ME;
		LoginManager.userName = "Local Player";
		// three players ahead, each with a score in the store
		String[] others = {"First Player", "Second Player", "Third Player"};
		// Scores are 150, 140 and 130 for i = 0, 1, 2, all above the local player's first short
		// run, which the expected rows place 4th.
		for (int i = 0; i < others.length; i++) {
			GraphRequest.users.put(OTHER + i, new JSONObject().put("id", OTHER + i).put("name", others[i]));
			GraphRequest.scores.put(OTHER + i, 150 - 10 * i);
		}
		// play replaces this static generator, which all game code reads, so the original is kept
		// here and restored in finally.
		Random random = MathUtils.random;
		try {
			new GameWindow(AndroidLauncher.class).run(240, this::play);
		} finally {
			MathUtils.random = random;
			LoginManager.userId = userId;
			LoginManager.userName = userName;
		}
	}

	void play (final GameWindow w) throws Exception {
		Ui.toMenu(w);
		// Ui.field reads the listener's private field by reflection, so the test holds the same
		// Leaderboards object the game uses.
		final Leaderboards leaderboards = field(w.listener(), "leaderboards");
		// The players' pictures are on the device already (nothing is fetched from Facebook).
		w.perform(() -> {
			for (String id : new String[] {ME, OTHER + 0, OTHER + 1, OTHER + 2}) {
				for (Backend.ImageSize size : Backend.ImageSize.values()) {
					Pixmap picture = new Pixmap(size.width, size.height, Pixmap.Format.RGBA8888);
					picture.setColor(id.equals(ME) ? Color.FOREST : Color.ROYAL);
					picture.fill();
					PixmapIO.writePNG(Gdx.files.local("cache/" + CacheKeys.fromUrl(leaderboards.getImageUrl(id, size))), picture);
					// A Pixmap holds native memory, so each one is disposed once its PNG is
					// written.
					picture.dispose();
				}
			}
		});
		// The first start offers to connect; the player signs in, having jumped 98 times before.
		assertTrue(w.waitUntil(10, () -> FacebookLoginDialog.getInstance().getStage() != null));
		w.tap((Actor)field(FacebookLoginDialog.getInstance(), "facebookButton"));
		// Both conditions are awaited so that the dialog is closed and cannot take the following
		// inputs.
		assertTrue(w.waitUntil(20, () -> leaderboards.state == Leaderboards.State.SIGNED_IN
			&& FacebookLoginDialog.getInstance().getStage() == null));
		// 98 jumps: this run's single jump brings it to 99, which stays locked, and the next run's
		// jump reaches 100.
		w.perform(() -> leaderboards.setAchievementProgress("achievement_jumps100", 98));

		// From here the level ahead is flat ground: no gaps, no walls.
		MathUtils.random = new RandomXS128() {
			@Override
			public int nextInt (int n) {
				return n - 1;
			}
		};
		final GameScreen run = Ui.startRun(w);
		jump(w, run);
		// Plays until the achievement toast names First Hurdles, the 100 m achievement, within the
		// limit of 60.
		assertTrue("100 m are announced", Ui.playUntil(w, run, 60, () -> toast().contains("First Hurdles")));
		assertTrue(w.call(() -> toast().contains("Achievement unlocked:")));
		// F10 goes straight to the current input processor; the next line waits for it to end the
		// run.
		w.perform(() -> Gdx.input.getInputProcessor().keyDown(Keys.F10));
		assertTrue(w.waitUntil(10, () -> run.mode == GameScreen.GameState.ENDED));
		// One jump this run, so 98 + 1 = 99, one short of the target.
		assertFalse("99 jumps", leaderboards.isAchievementUnlocked("achievement_jumps100"));

		// The game over dialog's Leaderboard: the backend's rows, the player's own highlighted and in view
		// once the score is submitted ("Submitting score..." gone)
		assertTrue(w.waitUntil(10, () -> Ui.button("Leaderboard") != null && GraphRequest.scores.containsKey(ME)
			&& LoadingDialog.getInstance().getStage() == null));
		// The dialog is a singleton, so this reference serves both openings of the Leaderboard
		// below.
		final ScoresDialog scores = ScoresDialog.getInstance();
		w.tap(Ui.button("Leaderboard"));
		// Labels in the order texts collects them, which is the table's child order, so the rank
		// labels do not sit at the same place in every row; the local score is whatever the game
		// submitted.
		List<String> rows = Arrays.asList("1st", "First Player", "150", "Second Player", "140", "2nd", "Third Player", "130", "3rd",
			"Local Player", "" + GraphRequest.scores.get(ME), "4th");
		// Rows fill in asynchronously, so the test waits for an exact match rather than checking
		// once.
		assertTrue(w.waitUntil(10, () -> rows.equals(texts(field(scores, "scoreTable")))));
		// Two frames let layout and the scroll position settle before colours and scrollY are
		// read.
		w.waitFrames(2);
		// One actor colour per row: the three others white, the local player's row in the
		// highlight colour built from its hex components.
		assertEquals(Arrays.asList(Color.WHITE, Color.WHITE, Color.WHITE, new Color(1, 0xf3 / 255f, 0x72 / 255f, 1)), w.call(() -> {
			List<Color> colors = new ArrayList<Color>();
			for (Cell<?> cell : ((Table)field(scores, "scoreTable")).getCells())
				if (cell.getActor() != null) colors.add(cell.getActor().getColor());
			return colors;
		}));
		// maxY > 0 shows the list overflows the pane, so scrollY == maxY means it sits at the
		// bottom, where the 4th row is.
		assertTrue("scrolled down to the player's row", w.call(() -> {
			ScrollPane pane = field(scores, "scrollPane");
			return pane.getMaxY() > 0 && pane.getScrollY() == pane.getMaxY();
		}));
		// Rank 4 is inside the top ten, so the achievement is unlocked once the rows have loaded.
		assertTrue("Top Ten", leaderboards.isAchievementUnlocked("achievement_top_ten"));
		w.tap(label(scores, "Share"));
		// The feed list grows by one entry per post; the second post, from Trophies, is expected
		// at index 1 below.
		assertTrue(w.waitUntil(10, () -> GraphRequest.feed.size() == 1));
		assertEquals("Local Player is 4th with a score of " + GraphRequest.scores.get(ME) + ". Can you beat that?",
			GraphRequest.feed.get(0).getString("description"));
		w.tap(label(scores, "Close"));
		// with the requests failing, the rows come from the cache
		GraphRequest.failures.put(AndroidLauncher.FACEBOOK_APP_ID + "/scores", new FacebookRequestError(2, "Service unavailable"));
		assertTrue(w.waitUntil(10, () -> scores.getStage() == null));
		w.tap(Ui.button("Leaderboard"));
		assertTrue(w.waitUntil(10, () -> rows.equals(texts(field(scores, "scoreTable")))));
		// Cleared so that later score requests succeed again.
		GraphRequest.failures.clear();
		w.tap(label(scores, "Close"));
		assertTrue(w.waitUntil(10, () -> scores.getStage() == null));

		// The next run's pause menu: Trophies lists what the backend holds first, with the points
		w.tap(Ui.button("Run Again"));
		// Waits for the new run to be running and the game over dialog to be gone before the pause
		// menu is opened.
		assertTrue(w.waitUntil(10, () -> run.mode == GameScreen.GameState.RUNNING && GameOverDialog.getInstance().getStage() == null));
		w.tap((Actor)field(run.hud, "optionsButton"));
		assertTrue(w.waitUntil(10, () -> Ui.button("Trophies") != null));
		// one the game no longer lists, held after the unlocked ones, is not counted
		w.perform(() -> GraphRequest.achievements.get(ME).add(URL + "achievement_retired"));
		w.tap(Ui.button("Trophies"));
		final AchievementDialog trophies = AchievementDialog.getInstance();
		assertTrue(w.waitUntil(10, () -> ((Actor)field(trophies, "statsTable")).getStage() != null));
		// Two unlocked achievements of 24, worth 10 points each, as the rows below show.
		assertEquals(Arrays.asList("2/24 unlocked", "20 points"), w.call(() -> texts(field(trophies, "statsTable"))));
		// The first nine labels are three achievements, each as name, description and points; a
		// locked one shows a single space, which texts keeps because it drops only empty texts.
		assertEquals(Arrays.asList("First Hurdles", "Reach a distance of 100m", "10", "Top Ten", "Reach Top 10 on the leaderboard", "10",
			"500 More", "Reach a distance of 500m", " "), w.call(() -> texts(field(trophies, "achievementTable")).subList(0, 9)));
		// Locked entries use this dark grey font colour.
		assertEquals("the rest greyed", new Color(0.2f, 0.2f, 0.2f, 1), w.call(() -> label(trophies, "500 More").getStyle().fontColor));
		w.tap(label(trophies, "Share"));
		assertTrue(w.waitUntil(10, () -> GraphRequest.feed.size() == 2));
		// The post repeats the stats table: 2/24 and 20 AP.
		assertEquals("Local Player has unlocked 2/24 achievements (20 AP).", GraphRequest.feed.get(1).getString("description"));
		w.tap(label(trophies, "Close"));
		assertTrue(w.waitUntil(10, () -> trophies.getStage() == null));
		w.tap(Ui.button("Resume"));

		// The 100th jump unlocks its achievement as the run ends, and not before.
		jump(w, run);
		// Ends the run; the 100th jump, made just above, is expected to unlock only at this point.
		w.perform(() -> Gdx.input.getInputProcessor().keyDown(Keys.F10));
		assertTrue(w.waitUntil(10, () -> toast().contains("Jump of a Century")));
		// The unlock reaches the backend store under URL plus the achievement's key.
		assertTrue(GraphRequest.achievements.get(ME).contains(URL + "achievement_jumps100"));
	}

	/** One jump: the jump key, in a frame where the player runs and no dialog holds the keys. */
	static void jump (GameWindow w, final GameScreen run) throws Exception {
		// The predicate doubles as the action: it presses in the first frame where every condition
		// holds and returns true, so playUntil stops, and pressing in later frames would add more
		// jumps.
		assertTrue(Ui.playUntil(w, run, 20, () -> {
			Game game = field(run, "world");
			if (run.mode != GameScreen.GameState.RUNNING || game.player.state != Player.PlayerState.RUNNING
				|| run.hud.getKeyboardFocus() != null) return false;
			// Press and release are sent together, in one frame.
			Gdx.input.getInputProcessor().keyDown(Keys.SPACE);
			Gdx.input.getInputProcessor().keyUp(Keys.SPACE);
			return true;
		}));
	}

	/** The texts of the achievement toast while it shows, else none. */
	static List<String> toast () {
		// A new list when the toast is hidden, so contains on it gives false.
		return AchievementDialog2.getInstance().getStage() == null ? new ArrayList<String>() : texts(AchievementDialog2.getInstance());
	}

	/** The texts of the visible labels under actor, in drawing order, empty ones left out. */
	static List<String> texts (Actor actor) {
		List<String> texts = new ArrayList<String>();
		// Only the label's own visibility is checked, so a visible label inside a hidden group is
		// still collected; labels with empty text are skipped.
		if (actor instanceof Label && actor.isVisible() && ((Label)actor).getText().length() > 0) texts.add(((Label)actor).getText().toString());
		// Depth-first pre-order, matching the children's drawing order.
		if (actor instanceof Group) for (Actor child : ((Group)actor).getChildren()) texts.addAll(texts(child));
		return texts;
	}

	/** The label under root with this text (a tap on a button's label taps the button). */
	static Label label (Actor root, String text) {
		// The first match in depth-first order is returned; null when no label under root has the
		// text.
		if (root instanceof Label && ((Label)root).getText().toString().equals(text)) return (Label)root;
		if (root instanceof Group) {
			for (Actor child : ((Group)root).getChildren()) {
				Label found = label(child, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
