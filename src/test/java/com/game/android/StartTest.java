package com.game.android;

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
		if (GameWindow.PLAY) {
			window.play();
			return;
		}
		window.run(90, Ui::toMenu);
	}
}
