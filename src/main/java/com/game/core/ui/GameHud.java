package com.game.core.ui;

import com.game.core.util.Viewport;
import com.a.a.game.GameScreen;
import com.game.common.audio.SoundPlayer;
import com.game.lib.graphics.ScaledSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * HUD stage at the fixed virtual resolution. It starts covered by an opaque blackOverlay, which is
 * removed when fadeOut's c() runs.
 */
public final class GameHud extends Stage
{
	private int lastSpeedIcon;
	GameScreen gameController;
	private com.badlogic.gdx.a.e assetLoader;
	private SoundPlayer audio;
	private Skin fallbackSkin;
	private Skin uiSkin;
	private com.badlogic.gdx.graphics.g2d.l speedIcons;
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
	public com.badlogic.gdx.scenes.scene2d.a.b fadeOut;

	public final static Color ACCENT_COLOR = new Color(0.69803923f, 0.2784314f, 0f, 1);
	
	public GameHud(GameScreen controller, com.badlogic.gdx.a.e manager, SoundPlayer player, Skin fallbackSkin, 
			boolean showRedTint, com.badlogic.gdx.graphics.g2d.a_2 spriteBatch) {
		super(new com.badlogic.gdx.utils.c.b(Viewport.getVirtualWidth(), Viewport.virtualHeight), spriteBatch);
		this.pendingRestart = false;
		this.hasStarted = false;
		// -1 means no speed icon has been chosen yet.
		this.lastSpeedIcon = -1;
		this.gameController = controller;
        this.assetLoader = manager;
        this.audio = player;
        this.fallbackSkin = fallbackSkin;
        this.showRedTint = showRedTint;
        pauseListener = new PauseClickListener();
        uiSkin = (Skin)assetLoader.a("static/uiskin.json");

        speedIcons = (com.badlogic.gdx.graphics.g2d.l)assetLoader.a("game/speedicons.txt");
		speedLabel = new Label("    ", uiSkin, "broko-font2", Color.BLACK);
		speedLabel.setPosition(70, Viewport.virtualHeight - 45);
		distanceLabel = new Label("    ", uiSkin, "broko-font2", Color.BLACK);
		distanceLabel.setPosition(Viewport.getVirtualWidth()-135, Viewport.virtualHeight - 45);
		scoreLabel = new Label("    ", uiSkin, "broko-font2", ACCENT_COLOR);
		scoreLabel.setPosition(Viewport.getVirtualWidth()-199, Viewport.virtualHeight - 80);

		a(speedLabel);
		a(distanceLabel);
		a(scoreLabel);
        
        vignette = new ScaledSprite(this.fallbackSkin.getSprite("vignette"));
        // The -1 offset and +2 size overscan the vignette by one unit on each side, so no edge gap
        // appears.
        vignette.setPosition(-1, -1);
        vignette.setOrigin(0, 0);
        vignette.setSize(Viewport.getVirtualWidth()+2, Viewport.virtualHeight+2);
        
        a(vignette);
        if (showRedTint) {
	        Image tint = new Image(uiSkin.getDrawable("pixel"));
	        tint.setBounds(0, 0, Viewport.getVirtualWidth(), Viewport.virtualHeight);
	        tint.setColor(new Color(1, 0, 0, 0.3f));
	        a(tint);
        }
        
		optionsButton = new Button(uiSkin.getDrawable("options"));
		optionsButton.addListener(pauseListener);
		optionsButton.setPosition(30 + 2, 15 + 2);
		a(optionsButton);

        blackOverlay = new Image(uiSkin.getDrawable("pixel"));
        blackOverlay.setBounds(0, 0, Viewport.getVirtualWidth(), Viewport.virtualHeight);
        blackOverlay.setColor(new Color(0, 0, 0, 1));
        a(blackOverlay);
        // When c() runs, the fadeOut field becomes null, so any code reading fadeOut afterwards
        // must allow for null.
        fadeOut = new com.badlogic.gdx.scenes.scene2d.a.b() {
        	@Override
        	public void c() {
        		fadeOut = null;
        		GameHud.this.d_3.removeActor(blackOverlay);
        	}
        };
        fadeOut.e = Color.BLACK.cpy();
        fadeOut.d_4 = 0;
        fadeOut.f = .3f;
        a(fadeOut);
	}
	
	final class PauseClickListener extends ChangeListener {

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			try {
				Gdx.input.vibrate(20);
				audio.playSound("static/click.wav");
				if (actor == optionsButton) {
					// Once the game is ENDED, pressing options leaves the mode unchanged instead
					// of switching to PAUSED.
					if (gameController.mode != GameScreen.GameState.ENDED)
						gameController.setMode(GameScreen.GameState.PAUSED);
				}
			} catch (com.badlogic.gdx.utils.l e) {
				Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
				System.exit(1);
			}			
		}		
	}

	@Override
	public void dispose() {
		super.dispose();
		// The null check lets dispose run twice, since speedIcons is set to null below. The skins
		// are only dereferenced here, not disposed.
		if (speedIcons != null)
			speedIcons.dispose();
		
		uiSkin = null;
		fallbackSkin = null;
		speedIcons = null;
	}		
}
