/*
 * Routes libGDX input events to the current game world and the screen that owns it. The menu, back
 * and escape keys pause the screen unless the run has ended, and they always consume the event.
 * Space and taps during a running run request a jump. F10 marks the player dead with the faceplant
 * sound event. Only keyDown and touchDown act; every other callback returns false, which reports
 * the event as unhandled.
 */
package com.a.a.game;

import com.game.core.game.world.Game;
import com.game.core.game.world.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

/**
 * Captures inputs from the user and issues advice to the game world.
 * 
 */
public final class GameInputHandler implements InputProcessor {

	public static final byte[] magicBytes = new byte[] { 0x00, 0x75, 0x36,
			(byte) 0xdf };

	/**
	 * GameScreen.restart reassigns this field for each new run, so it stays package-visible and
	 * non-final and input reaches the current Game.
	 */
	Game world;
	private GameScreen screen;

	public GameInputHandler(GameScreen screen, Game world) {
		this.screen = screen;
		this.world = world;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		Gdx.app.debug(getClass().getName(), "Key pressed: " + keycode);
		if (keycode == Input.Keys.MENU
				|| keycode == Input.Keys.BACK
				|| keycode == Input.Keys.ESCAPE) {
			// While the run is ENDED the key is still consumed, but no pause menu opens over the
			// game-over result.
			if (screen.mode != GameScreen.GameState.ENDED) {
				screen.setMode(GameScreen.GameState.PAUSED);
			}
			return true;
		}
		else if (keycode == Input.Keys.SPACE) {
			// The jump request still returns false, so the event is reported as unhandled.
			world.requestJump();
		}
		else if (keycode == Input.Keys.F10) {
			// forces the player's death
			world.player.state = Player.PlayerState.DEAD;
			// GameScreen.render reads FACEPLANT as the death type for the splat achievement when
			// the end countdown expires, and it plays and then clears soundFile on the next
			// running frame.
			world.player.soundEvent = Player.SoundEvent.FACEPLANT;
			world.player.soundFile = "game/fall.wav";
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		Gdx.app.debug(getClass().getName(), "touched: " + button);
		// The HUD sits before this handler in the screen's InputMultiplexer, so only touches the
		// HUD leaves unhandled get here. Outside RUNNING, a touch returns false and is not
		// consumed.
		if (screen.mode == GameScreen.GameState.RUNNING) {
			world.requestJump();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
