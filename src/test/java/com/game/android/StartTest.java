/*
 * Starts the phone's launcher in a GameWindow. The first test either hands the window to a person
 * when GameWindow.PLAY is set, or drives it from the splash to the menu. The second registers
 * screen 1000 from the state and overlay registered under 1, and checks that the swap ends on a
 * different running menu.
 */
package com.game.android;

import static org.junit.Assert.assertTrue;

import com.game.core.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The phone's start: the launcher hands GameApp to libGDX, the splash shows and a tap goes on, and
 * the menu comes on screen. With -Dplay=true the same start is left to a person until the window
 * is closed.
 */
@RunWith(WindowTestRunner.class)
public class StartTest {
	@Test
	public void startShowsTheMenu () throws Exception {
		GameWindow window = new GameWindow(AndroidLauncher.class);
		// The interactive path returns before any check, so nothing is asserted while a person
		// plays.
		if (GameWindow.PLAY) {
			window.play();
			return;
		}
		// Ui.toMenu asserts at each stage, so the test fails with its message if neither the
		// splash nor the menu shows in time.
		window.run(90, Ui::toMenu);
	}

	/** A screen registered under any identifier, such as 1000, is swapped in. */
	@Test
	public void aScreenUnderALargeIdentifierIsSwappedIn () throws Exception {
		new GameWindow(AndroidLauncher.class).run(60, w -> {
			Ui.toMenu(w);
			final GameApp game = (GameApp)w.listener();
			// Registration and swap happen in one call, and the screen read right after the swap
			// is kept as the old one. The wait below only passes if the swap does not replace
			// currentScreen inside this call.
			final Object menu = w.call(() -> {
				game.screens.register(1000, game.screens.statesById.get(1), game.screens.overlaysById.get(1));
				game.screens.swapScreen(1000);
				return game.screens.currentScreen;
			});
			// Passes once a MenuScreen other than the one read above is RUNNING; onMenu alone
			// would already hold for the old menu.
			assertTrue(w.waitUntil(30, () -> Ui.onMenu(game) && game.screens.currentScreen != menu));
		});
	}
}
