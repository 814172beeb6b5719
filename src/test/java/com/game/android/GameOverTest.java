/*
 * Runs the real game in a window on one simulated device, twice, to check that the best distance
 * and the sound setting persist. The first run pauses to turn sound off, plays two runs and goes
 * back to the menu; the second run, a restart, checks the menu's record and the sound flag. Reads
 * of game state go through w.call so they run on the render thread.
 */
package com.game.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.badlogic.gdx.Input;
import com.game.core.GameApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The game over dialog, the best kept on the device, and the pause menu. */
@RunWith(WindowTestRunner.class)
public class GameOverTest {
	/**
	 * A run ends: the dialog shows the distance and the best; Run Again shows the best as the HUD's
	 * max and a shorter run keeps it; Main Menu shows it as the record, and so does the menu after a
	 * restart of the game. Sound turned off in the pause menu (escape) is off at once and after the
	 * restart.
	 */
	@Test
	public void bestIsShownAndKeptAndSoundOffStaysOff () throws Exception {
		GameWindow window = new GameWindow(AndroidLauncher.class);
		// A one-slot array lets the lambdas set the best distance; it is shared with the second
		// window.run.
		final int[] best = new int[1];
		window.run(150, w -> {
			final GameApp game = (GameApp)w.listener();
			Ui.toMenu(w);
			Ui.later(w);
			final GameScreen run = Ui.startRun(w);
			// Input is sent only once the run is RUNNING; the escape key would otherwise reach
			// another screen.
			assertTrue(w.waitUntil(10, () -> run.mode == GameScreen.GameState.RUNNING));

			w.key(Input.Keys.ESCAPE);
			assertTrue("the pause menu opens", w.waitUntil(10, () -> run.mode == GameScreen.GameState.PAUSED && Ui.button("Resume") != null));
			// Both taps are sought on the render thread through call, then sent as whole taps
			// within one frame each.
			w.tap(w.call(() -> Ui.styled(w, "sound")));
			w.tap(w.call(() -> Ui.button("Resume")));
			assertTrue(w.waitUntil(10, () -> run.mode != GameScreen.GameState.PAUSED));
			assertFalse("sound is off at once", w.call(() -> game.soundPlayer.soundEnabled));

			Ui.runToEnd(w, run, 5);
			// The distance is read right after the run ends; the first run sets the best, so this
			// value is the best.
			best[0] = w.call(() -> Ui.metres(run));
			assertTrue("the dialog shows the distance and the best", w.waitUntil(10,
				() -> Ui.texts().containsAll(Arrays.asList(best[0] + "m", "(Best: " + best[0] + "m)"))));

			w.tap(w.call(() -> Ui.button("Run Again")));
			assertTrue("the HUD shows the best", w.waitUntil(10, () -> run.mode == GameScreen.GameState.RUNNING
				&& run.hud.scoreLabel.getText().toString().equals("max " + best[0] + " m")));
			Ui.runToEnd(w, run, 0);
			// The run to 0 must come out shorter, or the test could not tell that the best was
			// kept rather than replaced.
			assertTrue("a shorter run keeps the best", w.waitUntil(10, () -> Ui.texts().contains("(Best: " + best[0] + "m)")
				&& Ui.metres(run) < best[0]));

			w.tap(w.call(() -> Ui.button("Main Menu")));
			assertTrue("the menu shows the record", w.waitUntil(30,
				() -> Ui.onMenu(game) && Ui.texts().contains("Break your record! " + best[0] + "m")));
		});
		// The same GameWindow keeps its preferences directory, so this run is a restart on the
		// same device.
		window.run(90, w -> {
			final GameApp game = (GameApp)w.listener();
			Ui.toMenu(w);
			assertTrue("the record after a restart", w.call(() -> Ui.texts().contains("Break your record! " + best[0] + "m")));
			assertFalse("sound stays off after a restart", w.call(() -> game.soundPlayer.soundEnabled));
		});
	}
}
