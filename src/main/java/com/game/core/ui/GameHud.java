/*
 * Builds the in-game overlay stage: speed, distance and score labels along the top, a full-screen
 * vignette, an optional translucent red tint, a pause button and an opaque black cover. Everything
 * is placed in virtual-resolution units that are stretched to the window. Actors are added back to
 * front, so the black cover is added last and sits above everything until it is removed. The pause
 * button's listener switches the game screen to PAUSED unless the game has already ended.
 */
package com.game.core.ui;

import com.game.core.util.Viewport;
import com.a.a.game.GameScreen;
import com.game.common.audio.SoundPlayer;
import com.a.b.g.ScaledSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * HUD stage at the fixed virtual resolution. It starts covered by an opaque blackOverlay, which is
 * removed when fadeOut's end() runs.
 */
public final class GameHud extends Stage
{
	/**
	 * Set to -1 in the constructor, a value below any valid array index.
	 */
	private int lastSpeedIcon;
	GameScreen gameController;
	private AssetManager assetLoader;
	private SoundPlayer audio;
	private Skin gameSkin;
	private Skin uiSkin;
	private TextureAtlas speedIcons;
	public Label speedLabel;
	public Label distanceLabel;
	public Label scoreLabel;
	private ScaledSprite vignette;
	private PauseClickListener pauseListener;
	private Button optionsButton;
	private boolean hasStarted;
	private boolean showRedTint;
	private Image blackOverlay;
	private boolean pendingRestart;
	public AlphaAction fadeOut;

	/**
	 * Opaque dark orange for the score label, which sets it apart from the black speed and
	 * distance labels.
	 */
	public final static Color ACCENT_COLOR = new Color(0.69803923f, 0.2784314f, 0f, 1);
	
	public GameHud(GameScreen controller, AssetManager manager, SoundPlayer player, Skin gameSkin, 
			boolean showRedTint, Batch spriteBatch) {
		// StretchViewport scales the fixed virtual size to the window without keeping the aspect
		// ratio, so every position below is in virtual units.
		super(new StretchViewport(Viewport.getVirtualWidth(), Viewport.virtualHeight), spriteBatch);
		this.pendingRestart = false;
		this.hasStarted = false;
		this.lastSpeedIcon = -1;
		this.gameController = controller;
        this.assetLoader = manager;
        this.audio = player;
        this.gameSkin = gameSkin;
        this.showRedTint = showRedTint;
        pauseListener = new PauseClickListener();
        // AssetManager.get throws a GdxRuntimeException if the asset was not loaded beforehand, so
        // the loader must already hold these files.
        uiSkin = assetLoader.get("static/uiskin.json");

        speedIcons = assetLoader.get("game/speedicons.txt");
		speedLabel = new Label("    ", uiSkin, "broko-font2", Color.BLACK);
		// Speed sits near the top-left corner, distance 135 units in from the right edge, and
		// score 199 in from the right and 80 below the top, which puts it under the distance
		// label; with a virtual height of 480 the first two would sit at y 435.
		speedLabel.setPosition(70, Viewport.virtualHeight - 45);
		distanceLabel = new Label("    ", uiSkin, "broko-font2", Color.BLACK);
		distanceLabel.setPosition(Viewport.getVirtualWidth()-135, Viewport.virtualHeight - 45);
		scoreLabel = new Label("    ", uiSkin, "broko-font2", ACCENT_COLOR);
		scoreLabel.setPosition(Viewport.getVirtualWidth()-199, Viewport.virtualHeight - 80);

		addActor(speedLabel);
		addActor(distanceLabel);
		addActor(scoreLabel);
        
        vignette = new ScaledSprite(this.gameSkin.getSprite("vignette"));
        // Shifted by -1 and enlarged by 2 in each direction, so the vignette overhangs every edge
        // of the stage by one unit.
        vignette.setPosition(-1, -1);
        // Origin at the bottom-left corner, so any scaling is anchored where the sprite was
        // placed.
        vignette.setOrigin(0, 0);
        vignette.setSize(Viewport.getVirtualWidth()+2, Viewport.virtualHeight+2);
        
        addActor(vignette);
        // Added after the vignette and before the button, so the tint covers the scene and
        // vignette while the pause button is drawn above it.
        if (showRedTint) {
	        Image tint = new Image(uiSkin.getDrawable("pixel"));
	        tint.setBounds(0, 0, Viewport.getVirtualWidth(), Viewport.virtualHeight);
	        // Red at 30% opacity.
	        tint.setColor(new Color(1, 0, 0, 0.3f));
	        addActor(tint);
        }
        
		optionsButton = new Button(uiSkin.getDrawable("options"));
		optionsButton.addListener(pauseListener);
		// Bottom-left corner of the screen, 32 units right and 17 up.
		optionsButton.setPosition(30 + 2, 15 + 2);
		addActor(optionsButton);

        // Fully opaque black over the whole virtual area, added last so it draws above every other
        // actor.
        blackOverlay = new Image(uiSkin.getDrawable("pixel"));
        blackOverlay.setBounds(0, 0, Viewport.getVirtualWidth(), Viewport.virtualHeight);
        blackOverlay.setColor(new Color(0, 0, 0, 1));
        addActor(blackOverlay);
        // When end() runs, the fadeOut field becomes null, so any code reading fadeOut afterwards
        // must allow for null.
        fadeOut = new AlphaAction() {
        	@Override
        	public void end() {
        		fadeOut = null;
        		getRoot().removeActor(blackOverlay);
        	}
        };
        // cpy() keeps the action from altering the shared Color.BLACK constant; the action fades
        // this standalone copy, and the overlay itself is taken away by end().
        fadeOut.setColor(Color.BLACK.cpy());
        fadeOut.setAlpha(0);
        fadeOut.setDuration(.3f);
        // Added to the stage, so it advances on each stage act and completes after 0.3 seconds of
        // act time.
        addAction(fadeOut);
	}
	
	/**
	 * Every change event vibrates for 20 ms and plays the click sound, but only the options button
	 * changes game state. A GdxRuntimeException, for example from loading the sound, is logged and
	 * the process exits with status 1.
	 */
	final class PauseClickListener extends ChangeListener {

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			try {
				Gdx.input.vibrate(20);
				audio.playSound("static/click.wav");
				if (actor == optionsButton) {
					// An ended game is never switched to PAUSED, so the end state cannot be
					// overwritten.
					if (gameController.mode != GameScreen.GameState.ENDED)
						gameController.setMode(GameScreen.GameState.PAUSED);
				}
			} catch (GdxRuntimeException e) {
				Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
				System.exit(1);
			}			
		}		
	}

	@Override
	public void dispose() {
		// A Stage built with an external Batch does not dispose that batch, so the caller still
		// owns spriteBatch.
		super.dispose();
		if (speedIcons != null)
			speedIcons.dispose();
		
		// The skins are only dereferenced here, not disposed.
		uiSkin = null;
		gameSkin = null;
		speedIcons = null;
	}		
}
