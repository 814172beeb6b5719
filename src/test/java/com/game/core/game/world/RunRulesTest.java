/*
 * Plays runs of the game in an Android window and checks their rules through GameScreen's world,
 * which is read by field name. startRun moves from the menu into a run with firstRun cleared and
 * returns the running screen. die reshapes the world's ground inside w.perform, waits for the
 * game-over dialog, and compares the death counters in the preferences before and after. The
 * second test clears the world's entities, renders frames by hand and checks each new stretch of
 * grid columns as either a gap or a platform.
 */
package com.game.core.game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.a.b.e.ScreenManager;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.game.android.AndroidLauncher;
import com.game.android.GameWindow;
import com.game.android.Ui;
import com.game.android.WindowTestRunner;
import com.game.core.GameApp;
import com.game.core.GamePrefs;
import com.game.core.screens2.MenuScreen;
import com.game.core.ui.GameOverDialog;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The run's rules as GameScreen plays them in the window: how a run ends and what each end counts,
 * and the platforms and gaps it lays ahead.
 */
@RunWith(WindowTestRunner.class)
public class RunRulesTest {
	/**
	 * The counters a death can raise; die expects the one it is given to grow by exactly 1 and the
	 * others to stay unchanged.
	 */
	private static final String[] DEATH_COUNTERS = {"achievement_falls10", "achievement_splat30", "achievement_behind10"};

	private static Game world (GameScreen screen) throws Exception {
		return Ui.field(screen, "world");
	}

	/** From the menu to a run with the tutorial already seen; returns once the run is RUNNING. */
	private static GameScreen startRun (GameWindow w, Preferences[] prefs) throws Exception {
		final GameApp game = (GameApp)w.listener();
		assertTrue(w.waitUntil(60, () -> game.screens.currentScreen instanceof MenuScreen
			&& game.screens.phase == ScreenManager.States.RUNNING));
		w.perform(() -> {
			try {
				// The preferences leave the lambda through the caller's one-element array, because
				// a lambda cannot assign to a local variable.
				prefs[0] = Ui.<GamePrefs>field(game, "prefs").prefs;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			prefs[0].putBoolean("firstRun", false);
			((MenuScreen)game.screens.currentScreen).setMode(MenuScreen.Mode.STARTGAME);
		});
		assertTrue(w.waitUntil(60, () -> game.screens.currentScreen instanceof GameScreen
			&& ((GameScreen)game.screens.currentScreen).mode == GameScreen.GameState.RUNNING));
		return (GameScreen)game.screens.currentScreen;
	}

	/**
	 * Starts a new run (Run Again once a run has ended), lays out its ground with change, lets the
	 * player run into it and checks that the run ends with the given cause and counts it, and only it.
	 */
	private static void die (GameWindow w, GameScreen screen, Preferences prefs, Consumer<Game> change, int cause,
		String counter) throws Exception {
		// A snapshot taken before this death, so the checks are relative: earlier deaths in the
		// same test have already raised some counters.
		int[] before = new int[DEATH_COUNTERS.length];
		for (int i = 0; i < before.length; i++) {
			before[i] = prefs.getInteger("achievecount-" + DEATH_COUNTERS[i], 0);
		}
		// A one-element array, so the lambda can hand the world out to the soundEvent check after
		// the wait.
		final Game[] world = new Game[1];
		w.perform(() -> {
			Button runAgain = (Button)Ui.button("Run Again");
			// On the first call the run from startRun is still RUNNING, so nothing is pressed;
			// later calls find the previous death's ENDED state and press Run Again.
			if (screen.mode == GameScreen.GameState.ENDED) {
				runAgain.toggle();
			}
			try {
				// The world is read only after the toggle, so change acts on the world the screen
				// holds after Run Again.
				world[0] = world(screen);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			change.accept(world[0]);
		});
		assertTrue(w.waitUntil(60, () -> screen.mode == GameScreen.GameState.ENDED
			&& GameOverDialog.getInstance().getStage() == screen.hud));
		assertEquals(cause, world[0].player.soundEvent);
		for (int i = 0; i < before.length; i++) {
			// For example, with counts before of {3, 0, 5} and a fall, the expected counts are {4,
			// 0, 5}.
			int added = DEATH_COUNTERS[i].equals(counter) ? 1 : 0;
			assertEquals(DEATH_COUNTERS[i], before[i] + added, prefs.getInteger("achievecount-" + DEATH_COUNTERS[i], 0));
		}
	}

	@Test
	public void eachWayOfDyingEndsTheRunAndFeedsItsCounter () throws Exception {
		new GameWindow(AndroidLauncher.class).run(180, w -> {
			Preferences[] prefs = new Preferences[1];
			GameScreen screen = startRun(w, prefs);
			// The starting ground, row 9 of columns 0 to 23, ends at column 17: the player falls out.
			die(w, screen, prefs[0], world -> {
				for (int column = 17; column < 24; column++) {
					// The cells are stored row by row, 32 to a row, so 9 * 32 + 17 = 305 is row 9,
					// column 17.
					world.grid.cells[9 * 32 + column] = null;
				}
			}, Player.SoundEvent.FALL, "achievement_falls10");
			// A wall higher than the player at columns 18 to 23.
			die(w, screen, prefs[0], world -> {
				for (int column = 18; column < 24; column++) {
					for (int row = 0; row < 9; row++) {
						// Rows 0 to 8 make up the whole height above the ground row 9, because
						// smaller row numbers lie higher.
						world.grid.setCell(column, row, 2);
					}
				}
			}, Player.SoundEvent.FACEPLANT, "achievement_splat30");
			// A step of one row, which stops a player who does not jump until the scrolling leaves him behind.
			die(w, screen, prefs[0], world -> {
				for (int column = 18; column < 24; column++) {
					// Row 8 lies one above the ground; index 0 is also the surface tile the
					// platform test expects.
					world.grid.setCell(column, 8, 0);
				}
			}, Player.SoundEvent.CRASH, "achievement_behind10");
		});
	}

	@Test
	public void platformsAndGapsStayWithinTheirBounds () throws Exception {
		new GameWindow(AndroidLauncher.class).run(180, w -> {
			GameScreen screen = startRun(w, new Preferences[1]);
			w.perform(() -> {
				Game world;
				try {
					world = world(screen);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Without its entities the player stands still and never dies, so the world scrolls on.
				world.entities.clear();
				TileGrid grid = world.grid;
				int platforms = 0, gaps = 0, ascents = 0;
				// The test stops at 300 platforms. The frame cap only bounds the loop if
				// generation stalls, in which case the 300 check after the loop fails.
				for (int frame = 0; platforms < 300 && frame < 1000000; frame++) {
					// A snapshot taken before render, so the differences show what this one frame
					// added.
					int start = grid.columnCount, lastRow = grid.groundRow;
					boolean lastAscent = grid.lastWasAscent, lastGap = grid.lastWasGap;
					screen.render();
					int width = grid.columnCount - start;
					if (width == 0) continue;
					if (grid.lastWasGap) {
						assertFalse("a gap never follows a gap", lastGap);
						// For example, at speed 270 the cast gives 270 / 50 = 5, so a gap may be
						// at most 5 + 3 = 8 columns wide.
						assertTrue("gap " + width, width <= (int)(world.speed / 50) + 3);
						for (int column = start; column < grid.columnCount; column++) {
							for (int row = 0; row < 10; row++) {
								assertNull(grid.cellAt(column, row));
							}
						}
						gaps++;
						continue;
					}
					int top = grid.groundRow;
					assertTrue("platform " + width, width >= 1 && width <= 10);
					// For example, after ground at row 6 that was not an ascent, top may lie from
					// max(2, 4) = 4 to 9; after an ascent, from 5 to 9. A platform therefore rises
					// at most two rows, or one after an ascent.
					assertTrue("row " + top + " after " + lastRow, top <= 9 && top >= Math.max(2, lastRow - (lastAscent ? 1 : 2)));
					if (grid.lastWasAscent) {
						// On an ascent, top may lie at most one row below the last ground row.
						assertTrue("ascent to " + top + " after " + lastRow, top <= lastRow + 1);
						ascents++;
					}
					for (int column = start; column < grid.columnCount; column++) {
						for (int row = 0; row < 10; row++) {
							Cell2 cell = grid.cellAt(column, row);
							// For example, an ascent with top 7 has index 0 at row 7, index 2 at
							// rows 8–9 and 0–2, and empty rows 3–6. A plain platform has only its
							// top row filled.
							if (row == top) {
								assertEquals(0, cell.index);
							} else if (grid.lastWasAscent && (row < top - 4 || row > top)) {
								assertEquals(2, cell.index);
							} else {
								assertNull(cell);
							}
						}
					}
					platforms++;
				}
				assertEquals(300, platforms);
				// Both kinds must appear often among the 300 platforms, so the rules above are
				// checked on enough gaps and ascents.
				assertTrue(gaps + " gaps, " + ascents + " ascents", gaps > 50 && ascents > 20);
			});
		});
	}
}
