package com.game.core.screens2;

import com.a.b.e.Transition;
import com.a.b.e.TypedKey;
import com.game.core.AssetPaths;
import com.game.core.GameApp;
import com.game.core.GamePrefs;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;

/** Shows the logo, then a background image, while the opener music plays. */
public final class SplashScreen implements Transition {
	
	//**********************************************************************
	//  INSTANCE VARIABLES
	//**********************************************************************
	
	/** Texture micro-atlas. */
	private TextureAtlas atlas;
	/** Stage for drawing along with viewport and view-area. */
	private Stage stage;
	/** Background music. */
	private Music music;
	/** Width of screen. */
	private int screenWidth;
	/** Height of screen. */
	private int screenHeight;
	/** Opening background image */
	private Image background;
	/** Opening logo image shown in early stage */
	private Image logoImage;
	/** Button that finishes the screen when tapped */
	private Button tapButton;
	/** Game reference - for state management. */
	private GameApp game;
	/**
	 * Read only in show, to decide whether the opener plays muted.
	 */
	private GamePrefs settings;
	/** Asset manager */
	private AssetManager assets;
	/** The current state of the screen */
	private SplashState state;
	/** Whether this transition has finished */
	boolean done = false;
	/** Time elapsed while updating */
	private float elapsed = 0f;

	/** States of the splash screen */
	public enum SplashState {
		LOGO,
		FADE
	}
	
	//**********************************************************************
	//  PUBLIC CONSTRUCTORS
	//**********************************************************************

	/**
	 * Constructs with game state manager, assets and settings.
	 * 
	 * @param game
	 *            game state manager
	 * @param assets
	 *            asset manager
	 * @param settings
	 *            settings
	 */
	public SplashScreen(GameApp game, AssetManager assets, GamePrefs settings) {
		// Always starts in LOGO. render moves it to FADE once and never back.
		state = SplashState.LOGO;
		this.game = game;
		this.assets = assets;
		this.settings = settings;
	}
	
	//**********************************************************************
	//  PUBLIC METHODS
	//**********************************************************************
	
	@Override
	public void update(float progress) {}
	
	/**
	 * Called when this screen should release all resources.
	 */
	@Override
	public void dispose() {
		this.stage.dispose();
	}
	
	/**
	 * Adjusts stage on resize.
	 * @param width new width
	 * @param height new height
	 */
	@Override
	public void resize(int width, int height) {
		this.stage.getViewport().update(width, height, false);
	}

	@Override
	public TypedKey[] getEntries() {
		return AssetPaths.splashAssets;
	}

	@Override
	public void show() {
		// stage exists only after show, so resize, dispose, draw and resume must not run before
		// it.
		this.stage = new Stage(new com.badlogic.gdx.utils.viewport.StretchViewport(
			Viewport.virtualWidth, 
			Viewport.virtualHeight
		));
		Gdx.input.setInputProcessor(this.stage);

		// AssetManager.get throws if the asset is not loaded yet, so these paths must be loaded
		// before show.
		this.atlas = (TextureAtlas) assets.get("splash/splashtextures.atlas");
		
		this.screenWidth = Viewport.virtualWidth;
		this.screenHeight = Viewport.virtualHeight;

		this.music = (Music) assets.get("splash/opener.mp3");
		
		this.background = new Image(this.atlas.findRegion("bm"));
		this.background.setScaling(Scaling.stretch);
		// Added first and hidden, so once it is shown it sits beneath the logo and the tap button.
		this.background.setVisible(false);
		this.stage.addActor(this.background);
		
		this.logoImage = new Image(this.atlas.findRegion("ci"));
		this.logoImage.setPosition(
			screenWidth / 2f - this.logoImage.getWidth() / 2f, 
			screenHeight / 2f - this.logoImage.getHeight() / 2f
		);
		this.stage.addActor(this.logoImage);
		
		Image pixel = new Image(this.atlas.findRegion("pixel_transparent"));
		pixel.setScaling(Scaling.stretch);
		// Transparent, covering the whole virtual area and added last so it is on top. A tap
		// anywhere ends the screen.
		this.tapButton = new Button(pixel.getDrawable());
		this.tapButton.setSize(Viewport.virtualWidth, Viewport.virtualHeight);
		this.stage.addActor(this.tapButton);
		
		this.tapButton.addListener(new ChangeListener(){
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				SplashScreen.this.done = true;
			}
		});
		
		// Muted rather than skipped, so the track still runs to its end and render can finish the
		// screen when it stops.
		if (!this.settings.isMusicEnabled()) {
			this.music.setVolume(0);
		}
		this.music.play();
	}
	 
	@Override
	public boolean isFinished() {
		return this.done;
	}

	@Override
	public void render() {
	
		if (!this.music.isPlaying()) {
			this.done = true;
		}
		
		// Adds the frame delta on each call. The swap happens on the first call where the sum
		// reaches 2.5.
		this.elapsed += Gdx.graphics.getDeltaTime();
		
		// After 2.5 seconds swap the logo for the background
		if (this.state == SplashState.LOGO) {
			if (this.elapsed >= 2.5f) {
				this.state = SplashState.FADE;
				this.background.setVisible(true);
				this.logoImage.setVisible(false);
			}
		}
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Actions advance before the stage is drawn.
		this.stage.act(Gdx.graphics.getDeltaTime());
		this.stage.draw();
	}

	@Override
	public void resume() {
		// Registers the stage as the input processor again, in case input was routed elsewhere
		// meanwhile.
		Gdx.input.setInputProcessor(this.stage);
	}

}
