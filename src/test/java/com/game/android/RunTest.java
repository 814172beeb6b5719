/*
 * Plays a new player's first run through a live game window from the menu to game over, checking
 * the music, the tutorial hints, the HUD labels and the jump on the way. world reads the game's
 * private world field by reflection. hint and jump wait for the right GameScreen mode and dialog
 * state before giving input, because a hint dialog on the HUD takes the keys. jump may therefore
 * lose its press to a hint, and the test presses again once that hint is gone.
 */
package com.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.a.b.e.ScreenManager;
import com.badlogic.gdx.Input;
import com.game.common.audio.SoundPlayer;
import com.game.core.GameApp;
import com.game.core.game.world.Game;
import com.game.core.game.world.Player;
import com.game.core.game.world.Tutorial;
import com.game.core.screens2.MenuScreen;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.GameOverDialog;
import com.game.core.ui.MessageDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A new player's first run: a tap on the menu starts it, the intro plays and then the main track,
 * the HUD shows the speed, the distance and the best, the tutorial's hints come one after the
 * other and a tap on each goes on, space jumps, and left alone the player dies and the run ends in
 * the game over dialog.
 */
@RunWith(WindowTestRunner.class)
public class RunTest {
	/**
	 * Reached by reflection, since world is a private field of the screen.
	 */
	private static Game world (GameScreen screen) throws Exception {
		return Ui.field(screen, "world");
	}

	private static int distance (GameScreen screen) {
		String text = screen.hud.distanceLabel.getText().toString();
		// Accepts only "<digits> m"; the last two characters are dropped, so "42 m" parses to 42.
		assertTrue(text, text.matches("\\d+ m"));
		return Integer.parseInt(text.substring(0, text.length() - 2));
	}

	/** Waits for the tutorial's hint that leads to next, then taps it away. */
	private static void hint (GameWindow w, GameScreen screen, Tutorial.TutorialStep next) throws Exception {
		// The hint shows as TUTORIAL mode together with the message dialog on the HUD's stage.
		assertTrue(next.name(), w.waitUntil(30, () -> screen.mode == GameScreen.GameState.TUTORIAL
			&& MessageDialog2.getInstance().getStage() == screen.hud));
		// The tutorial's step already names the step that the hint leads to.
		assertEquals(next, world(screen).tutorial.step);
		w.tap(GameWindow.WIDTH / 2, GameWindow.HEIGHT / 2);
		// Returns only after the run goes on, so the next wait starts from RUNNING.
		assertTrue(w.waitUntil(10, () -> screen.mode == GameScreen.GameState.RUNNING));
	}

	/**
	 * Presses space once the player runs and the last hint has faded out (a dialog on the HUD keeps
	 * the keys); a hint coming up first takes the press.
	 */
	private static void jump (GameWindow w, GameScreen screen, Player player) throws Exception {
		// The result is ignored: the wait ends as soon as a hint comes up or the player runs with
		// no dialog open.
		w.waitUntil(10, () -> screen.mode == GameScreen.GameState.TUTORIAL
			|| MessageDialog2.getInstance().getStage() == null && player.state == Player.PlayerState.RUNNING);
		w.key(Input.Keys.SPACE);
		// Also ignored; if a hint took the press, jumpCount stays 0 and the caller presses again.
		w.waitUntil(1, () -> player.jumpCount > 0);
	}

	@Test
	public void firstRunFromTheMenuToGameOver () throws Exception {
		new GameWindow(AndroidLauncher.class).run(180, w -> {
			final GameApp game = (GameApp)w.listener();
			assertTrue(w.waitUntil(60, () -> game.screens.currentScreen instanceof MenuScreen
				&& game.screens.phase == ScreenManager.States.RUNNING));
			// A new player is asked to connect first; Later closes the prompt.
			assertTrue(w.waitUntil(10, () -> FacebookLoginDialog.getInstance().getStage() != null));
			w.tap(w.call(() -> Ui.button("Later")));
			assertTrue(w.waitUntil(10, () -> FacebookLoginDialog.getInstance().getStage() == null));
			// A tap in the middle of the menu starts the run.
			w.tap(GameWindow.WIDTH / 2, GameWindow.HEIGHT / 2);
			assertTrue(w.waitUntil(60, () -> game.screens.currentScreen instanceof GameScreen
				&& game.screens.phase == ScreenManager.States.RUNNING));
			final GameScreen screen = (GameScreen)game.screens.currentScreen;
			final Player player = world(screen).player;
			final SoundPlayer music = game.soundPlayer;
			// The intro plays first (or has already ended into the main track, checked below).
			assertTrue(w.call(() -> "game/music_intro.mp3".equals(music.introPath)
				&& (music.intro == null || music.intro.isPlaying())));

			hint(w, screen, Tutorial.TutorialStep.SHOW_JUMP_HINT);
			hint(w, screen, Tutorial.TutorialStep.SHOW_FLIP_HINT);
			final int before = w.call(() -> distance(screen));
			jump(w, screen, player);
			hint(w, screen, Tutorial.TutorialStep.DONE);
			// The press was taken by the last hint, so it is made again now that the hint is gone.
			if (player.jumpCount == 0) {
				jump(w, screen, player);
			}
			// Exactly one jump, so the retry above cannot have doubled it.
			assertEquals("space jumps", 1, player.jumpCount);
			assertTrue(w.waitUntil(10, () -> distance(screen) > before));
			assertTrue(w.call(() -> screen.hud.speedLabel.getText().toString().matches("\\d+\\.\\d\\d m/s")));
			// A new player's best is 0.
			assertEquals("max 0 m", w.call(() -> screen.hud.scoreLabel.getText().toString()));
			assertTrue("the main track follows the intro", w.waitUntil(30,
				() -> music.intro == null && music.music != null && music.music.isPlaying()));

			// Left alone, the player dies, and the run ends in the game over dialog.
			assertTrue(w.waitUntil(120, () -> GameOverDialog.getInstance().getStage() == screen.hud));
			assertEquals(GameScreen.GameState.ENDED, screen.mode);
			assertEquals(Player.PlayerState.DEAD, player.state);
			// Once the run ends, the main track's player is null.
			assertTrue("the run's end stops the music", w.call(() -> music.music == null));
		});
	}
}
