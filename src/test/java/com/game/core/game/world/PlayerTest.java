/*
 * Tests the player's state machine by stepping a Game by hand. play opens the window and, inside
 * perform, builds a Game with a sprite from the atlas, runs the moves and disposes the atlas.
 * update steps every entity by DT once per frame, and updateUntil steps up to 300 frames until a
 * state is reached. press queues a jump, steps one frame and checks that the request was used. The
 * tests check which presses change the state and which counts and sounds follow.
 */
package com.game.core.game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.game.android.AndroidLauncher;
import com.game.android.GameWindow;
import com.game.android.WindowTestRunner;
import com.game.core.AssetPaths;
import com.game.engine.graphics.PooledSprite;
import com.game.engine.sprite.FrameSprite;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The player's moves as GameScreen drives them: a Game on its starting ground, the player's sprite
 * made from the animation atlas as GameScreen.restart makes it, its entities updated each frame and
 * a press handed in through Game.requestJump. The atlas needs GL, so each test runs in the window.
 */
@RunWith(WindowTestRunner.class)
public class PlayerTest {
	/** a frame's time, exact in binary so that the roll's timer counts whole steps */
	private static final float DT = 1 / 64f;

	private interface Moves {
		void run (Game game);
	}

	/** Runs moves on the render thread with a new Game whose player has its sprite. */
	private static void play (final Moves moves) throws Exception {
		// The atlas is disposed in finally, so a failing assertion inside the moves does not leak
		// its textures.
		new GameWindow(AndroidLauncher.class).run(60, w -> w.perform(() -> {
			TextureAtlas anim = new TextureAtlas(Gdx.files.internal("game/brokoanim.txt"));
			try {
				// All five constructor arguments are null; the moves only use the player and the
				// entity list.
				Game game = new Game(null, null, null, null, null);
				game.player.sprite = new PooledSprite(new FrameSprite(anim.getRegions()));
				moves.run(game);
			} finally {
				anim.dispose();
			}
		}));
	}

	private static void update (Game game, int frames) {
		for (int i = 0; i < frames; i++) {
			// Every entity is stepped in list order with the same game and DT, one pass per frame.
			for (Updatable entity : game.entities) {
				entity.update(game, DT);
			}
		}
	}

	private static void updateUntil (Game game, int state) {
		// At 300 frames, 300/64 or about 4.7 s of game time, the loop stops and the assertion
		// reports the state actually reached.
		for (int i = 0; i < 300 && game.player.state != state; i++) {
			update(game, 1);
		}
		assertEquals(state, game.player.state);
	}

	private static void press (Game game) {
		game.requestJump();
		update(game, 1);
		// Checked right after the step, so a press never carries over into a later frame.
		assertFalse("a press is used up by the next update", game.player.jumpPressed);
	}

	@Test
	public void aJumpOnlyFromRunningOrLateInARoll () throws Exception {
		play(game -> {
			Player player = game.player;
			// Dropped in above the ground at the start: a press in the air does not jump.
			press(game);
			assertEquals(Player.PlayerState.STANDING, player.state);
			updateUntil(game, Player.PlayerState.RUNNING);
			press(game);
			assertEquals(Player.PlayerState.JUMPING, player.state);
			assertTrue(player.velocityY < 0);
			assertEquals(1, player.jumpCount);
			assertTrue(Arrays.asList(AssetPaths.jumpSounds).contains(player.soundFile));

			// A landing from high up at 600 or faster is a roll.
			update(game, 1);
			player.posY = 150;
			updateUntil(game, Player.PlayerState.ROLLING);
			assertEquals(1, player.rollCount);
			assertEquals("game/roll.wav", player.soundFile);
			// Early in the roll a press does nothing; later in the same roll it jumps.
			press(game);
			assertEquals(Player.PlayerState.ROLLING, player.state);
			// Counts the roll's presses up to the jump: the press above is frame 1, and each
			// further press while rolling adds one.
			int frames = 1;
			while (player.state == Player.PlayerState.ROLLING) {
				press(game);
				frames++;
			}
			assertEquals(Player.PlayerState.JUMPING, player.state);
			assertEquals(2, player.jumpCount);
			// the roll lasts 20 / 60 s; the jump is let through from its half on
			assertTrue("jumped after " + frames + " frames", frames * DT >= 10 / 60f && frames * DT < 20 / 60f);
		});
	}

	@Test
	public void aSomersaultOnlyInTheAir () throws Exception {
		play(game -> {
			Player player = game.player;
			updateUntil(game, Player.PlayerState.RUNNING);
			// On the ground a press jumps; just after take-off a press does nothing.
			press(game);
			assertEquals(Player.PlayerState.JUMPING, player.state);
			press(game);
			assertEquals(Player.PlayerState.JUMPING, player.state);
			assertEquals(0, player.somersaultCount);
			// Later in the jump a press somersaults, holding the height for its time.
			update(game, 10);
			press(game);
			assertEquals(Player.PlayerState.SOMERSAULTING, player.state);
			assertEquals(1, player.somersaultCount);
			assertEquals("game/somersault.wav", player.soundFile);
			float y = player.posY;
			update(game, 10);
			// Over the next ten frames the height stays within 0.001 of where the somersault
			// began.
			assertEquals(y, player.posY, 0.001f);
			// It ends falling, and another press before the landing does nothing.
			updateUntil(game, Player.PlayerState.STANDING);
			press(game);
			assertEquals(Player.PlayerState.STANDING, player.state);
			assertEquals(1, player.somersaultCount);
			updateUntil(game, Player.PlayerState.RUNNING);
			assertEquals(1, player.jumpCount);
		});
	}
}
