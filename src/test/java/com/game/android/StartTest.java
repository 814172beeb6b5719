package com.game.android;

import static org.junit.Assert.assertTrue;

import com.a.b.e.ScreenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.game.core.GameApp;
import com.game.core.screens2.MenuScreen;
import com.game.core.screens2.SplashScreen;

import java.util.concurrent.Callable;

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
		window.run(90, w -> {
			final GameApp game = (GameApp)w.listener();
			final int x = GameWindow.WIDTH / 2, y = GameWindow.HEIGHT / 2;
			// The splash is shown from the frame after its swap; the menu once its transition is over.
			final Callable<Boolean> splash = () -> game.screens.currentTransition instanceof SplashScreen
				&& game.screens.phase != ScreenManager.States.READY;
			final Callable<Boolean> menu = () -> game.screens.currentScreen instanceof MenuScreen
				&& game.screens.phase == ScreenManager.States.RUNNING;
			assertTrue("the splash or the menu shows", w.waitUntil(30, () -> splash.call() || menu.call()));
			// A tap on the splash goes on. It is pressed in the frame that finds the splash, so that
			// it never lands on the menu.
			boolean onSplash = w.call(() -> {
				if (!splash.call()) return false;
				Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
				return true;
			});
			if (onSplash) w.touchUp(x, y);
			assertTrue("the menu is on screen", w.waitUntil(30, menu));
		});
	}
}
