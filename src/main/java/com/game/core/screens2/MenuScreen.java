/*
 * Drives the title menu on a scene2d Stage that show builds from loaded assets; show must run
 * before render, draw, resize or resume use that stage. show covers the screen in black, starts a
 * short alpha action and enters INITIALISING. render advances the stage and, once that action has
 * ended, picks one step from saved preferences: the connect prompt, the rate prompt or the plain
 * title screen. setMode is the single switch for these states. Dialog callbacks return through it
 * to TITLESCREEN, and it attaches or detaches the shared SocialListener on the Leaderboards
 * object. One ButtonListener handles every button, including a four-corner tap sequence that
 * toggles rage mode and stores the choice.
 */
package com.game.core.screens2;

import com.badlogic.gdx.Input;
import com.game.common.services.Leaderboards;
import com.a.b.e.ScreenLifecycle;
import com.a.b.e.TypedKey;
import com.game.core.AssetPaths;
import com.game.core.GameApp;
import com.game.core.GamePrefs;
import com.game.core.ui.AchievementDialog2;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.MessageDialog;
import com.game.core.ui.PauseDialog;
import com.game.core.ui.RateAppDialog;
import com.game.core.util.NetworkCheck;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/** Displays menu to the user */
public final class MenuScreen implements ScreenLifecycle {

	//**********************************************************************
	//  ENUMS
	//**********************************************************************
	
    /** Current mode of the menu screen. */
	public enum Mode {
        /** Initialising the menu - facebook authentication etc. */
        INITIALISING,
        /** Popup to develop a connection. */
        PROPOSECONNECT,
        /** Popup to encourage the user to like/rate the app. */
        PROPOSERATE, 
        /** Standard title screen. */
        TITLESCREEN, 
        /** Game starting. */
        STARTGAME,
    	/** Go to resume option. */
    	RESUMEPAUSED, 
    	/** Go to pause options. */
    	PAUSEMENU
    }
	
	//**********************************************************************
	//  INSTANCE VARIABLES
	//**********************************************************************
	
	private WidgetGroup menuGroup;
	/**
	 * Shares its position with rageRecordLabel; updateLabels keeps exactly one of the two visible.
	 */
	private Label recordLabel;
	private Label rageRecordLabel;
	private Skin skin;
	private Skin titleSkin;
	private Texture backgroundTexture;
	private Image backgroundImage;
	/**
	 * Shown only while rage mode is on, as set by updateLabels.
	 */
	private Image rageImage;
	/* package */ Button playButton;
	/* package */ Button optionsButton;
	/* package */ Button resumeButton;
	private Button shareButton;
	private Button aboutButton;
	private Button soundButton;
	private Button musicButton;
	/* package */ Button[] secretButtons = new Button[4];
	/* package */ Stage stage;
	private AssetManager assets;
	/**
	 * One instance is added to every button, so changed tells the buttons apart by comparing the
	 * actor it receives.
	 */
	private ButtonListener listener = new ButtonListener();
	/* package */ GamePrefs settings;
	/* package */ Mode mode;
	/* package */ int secretStep = 0;
	/* package */ boolean rageMode;
	/**
	 * Created once in the constructor, so the object that setMode attaches to social is the same
	 * one that is detached later.
	 */
	private SocialListener socialListener;
	/* package */ Image fadeCover;
	/* package */ Leaderboards social;
	/* package */ Button facebookButton;
	/* package */ com.badlogic.gdx.scenes.scene2d.actions.AlphaAction fadeAction;
	/* package */ GameApp game;
	
	//**********************************************************************
	//  PUBLIC CONSTRUCTORS
	//**********************************************************************

	public MenuScreen(GameApp game, AssetManager assets, GamePrefs settings, Leaderboards social) {
		// Nothing visual is built here; stage and every widget stay null until show runs.
		this.game = game;
		this.assets = assets;
		this.settings = settings;
		this.social = social;
		this.socialListener = new SocialListener();
	}

	//**********************************************************************
	//  PUBLIC METHODS
	//**********************************************************************
	
	@Override
	public void resize(int width, int height) {
		// Relies on show having created the stage.
		stage.getViewport().update(width, height, false);
	}
	
	public void setMode(Mode mode) {
		// The mode is stored before the switch acts, so dialog callbacks that call
		// setMode(TITLESCREEN) overwrite it with the later state.
		Gdx.app.debug(this.getClass().getName(), "Setting mode to: " + mode);
		this.mode = mode;
		switch (mode) {
			case TITLESCREEN:
				boolean signedIn = social.isSignedIn();
				setFacebookButtonHidden(signedIn);
				break;
			// Besides refreshing the button, this attaches socialListener so that a sign-in
			// started from render reports back to this screen.
			case INITIALISING:
				signedIn = social.isSignedIn();
				setFacebookButtonHidden(signedIn);
				social.listener = this.socialListener;
				break;
			case STARTGAME:
				// Detaching the listener before the swap means later sign-in results are no longer
				// delivered to this menu.
				if (social != null) {
					this.social.listener = null;
				}
				game.screens.swapScreen(3);
				break;
			case PROPOSERATE:
				// The flag lives on game, not on this screen, so render's check fails on every
				// later entry to INITIALISING in the same run.
				this.game.ratePromptShown = true; // Only display the rate prompt once
				// The dialog is drawn on this stage; onDone returns the menu to TITLESCREEN.
				RateAppDialog.getInstance().showOn(this.stage, new RateAppDialog.RateCallback() {
					@Override
					public void onDone() {
						setMode(MenuScreen.Mode.TITLESCREEN);
					}
				});
				break;
			case PROPOSECONNECT:
				FacebookLoginDialog.getInstance().showOn(this.stage, new FacebookLoginDialog.LoginCallback() {
					@Override
					public void onDone() {
						setMode(MenuScreen.Mode.TITLESCREEN);
					}
				});
				break;
			case PAUSEMENU:
				// The dialog receives this screen so it can act on it.
				PauseDialog.getInstance().showPauseMenu(this, this.stage);
				break;
			case RESUMEPAUSED :
				// Same sign-in handling as INITIALISING, but render's start-up choice does not
				// run, because mode is not INITIALISING.
				signedIn = this.social.isSignedIn();
				setFacebookButtonHidden(signedIn);
				social.listener = this.socialListener;
			break;
		}
    }
	
	/** Hides the facebook sign-in button when {@code hidden} is true (signed in), shows it otherwise. */
	/* package */ void setFacebookButtonHidden(boolean hidden) {
		if (hidden) {
			facebookButton.setVisible(false);
		} else {
			facebookButton.setVisible(true);
		}
	}
	
	@Override
	public TypedKey[] getEntries() {
		// These keys must be loaded before show, which fetches each asset by path and casts it.
		return AssetPaths.titleAssets;
	}
	
	@Override
	public void show(){
		
		// Increment start counter
		this.settings.prefs.putInteger("startCount", this.settings.getStartCount() + 1);
		// Flushed at once so the new count is stored straight away. render reads it to prompt for a
		// rating on starts 3, 6 and 10.
		this.settings.prefs.flush();

		// keyDown passes each key to the stage first, so a focused actor that handles it wins.
		// Only unhandled keys reach the checks below, and returning false reports the key as not
		// handled. For example, BACK while PAUSEMENU is already open returns false.
		this.stage = new Stage(
			new com.badlogic.gdx.utils.viewport.StretchViewport(
				Viewport.getVirtualWidth(), 
				Viewport.virtualHeight
			)
		) {	
			@Override
			public boolean keyDown(int keyCode) {	
				if (!super.keyDown(keyCode)) {
					Gdx.app.debug(this.getClass().getName(), "Key pressed: " + keyCode);
					// Menu, back or escape opens the pause menu
					if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.MENU || keyCode == Input.Keys.BACK) {
						if (MenuScreen.this.mode != MenuScreen.Mode.PAUSEMENU) {
							MenuScreen.this.setMode(MenuScreen.Mode.PAUSEMENU);
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
				return true;
			}
		};
		// Routes touches and keys to this stage; resume sets it again after another processor may
		// have replaced it.
		Gdx.input.setInputProcessor(this.stage);
		
		// Get rage-mode setting
		this.rageMode = this.settings.isRageEnabled();
		
		// Setup the skins
		this.skin = (Skin) this.assets.get("static/uiskin.json");
		this.titleSkin = new Skin((TextureAtlas) this.assets.get("title/titletextures.txt"));
		
		// Setup the background
		this.backgroundTexture = (Texture) this.assets.get("title/title_background.png");
		this.backgroundImage = new Image(this.backgroundTexture);
		// The full-screen background doubles as the play button, so a tap that no later-added
		// actor takes starts the game. scene2d hit-tests children from the last added down.
		this.playButton = new Button(this.backgroundImage.getDrawable());
		this.playButton.setSize(Viewport.getVirtualWidth(), Viewport.virtualHeight);
		
		// Setup the options button
		this.optionsButton = new Button(this.titleSkin.getDrawable("options"));
		this.optionsButton.setPosition(42, 17);
		
		// Setup secret mode
		this.secretButtons[0] = new Button(this.titleSkin.getDrawable("blank_box"));
		// Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, each 50 units in
		// from the edges. ButtonListener expects taps in that index order.
		this.secretButtons[0].setPosition(0, Viewport.virtualHeight - 50);
		this.secretButtons[1] = new Button(this.titleSkin.getDrawable("blank_box"));
		this.secretButtons[1].setPosition(Viewport.getVirtualWidth() - 50, Viewport.virtualHeight - 50);
		this.secretButtons[2] = new Button(this.titleSkin.getDrawable("blank_box"));
		this.secretButtons[2].setPosition(0, 0);
		this.secretButtons[3] = new Button(this.titleSkin.getDrawable("blank_box"));
		this.secretButtons[3].setPosition(Viewport.getVirtualWidth() - 50, 0);

		// Setup rage-mode on image
		this.rageImage = new Image(this.titleSkin.getDrawable("ragemode"));
		// x sits at 53.75% of the virtual width, and y is the virtual height minus the image's own
		// height, so the image touches the top edge.
		this.rageImage.setPosition(
			0.5375f * Viewport.getVirtualWidth(),
			Viewport.virtualHeight - this.rageImage.getHeight()
		);
		this.rageImage.setVisible(false);

		
		this.playButton.addListener(this.listener);
		this.optionsButton.addListener(this.listener);
		// The order of addActor sets the order of drawing and hit-testing: background first, so
		// every later actor sits above it.
		this.stage.addActor(this.playButton);
		this.stage.addActor(this.rageImage);
		for (int i = 0; i < this.secretButtons.length; i++) {
			this.secretButtons[i].addListener(this.listener);
			this.stage.addActor(this.secretButtons[i]);
		}
		this.stage.addActor(this.optionsButton);
		
		
		
		// Setup facebook sign-in button
		this.facebookButton = new Button(this.skin.getDrawable("fb_signin"), this.skin.getDrawable("fb_signin_pressed"), null);
		this.facebookButton.addListener(this.listener);
		// Centred across the width by its preferred width, 100 units above the bottom.
		this.facebookButton.setPosition(Viewport.getVirtualWidth() / 2f - this.facebookButton.getPrefWidth() / 2f, 100f);
		this.stage.addActor(this.facebookButton);
		
		
		
		int bestDistance = this.settings.getCachedScore();
		this.recordLabel = new Label("Break your record! " + bestDistance + "m", this.skin, "broko-font1", Color.WHITE);
		this.recordLabel.setPosition(Viewport.getVirtualWidth() / 2f - this.recordLabel.getPrefWidth() / 2f, 22f);
		this.stage.addActor(this.recordLabel);
		
		// Show rage record
		int rageScore = this.settings.getHiScoreRage();
		this.rageRecordLabel = new Label("Biggest rage: " + rageScore + "m", this.skin, "broko-font1", Color.WHITE);
		// Same centring and height as recordLabel, so only visibility tells the two labels apart.
		this.rageRecordLabel.setPosition(Viewport.getVirtualWidth() / 2f - this.rageRecordLabel.getPrefWidth() / 2f, 22f);
		this.rageRecordLabel.setVisible(false);
		this.stage.addActor(this.rageRecordLabel);
		
		
		
		
		
		// Children are stacked 65 units apart (0, 65, 130, 195) inside a group placed at (42,
		// 100). The group starts hidden.
		this.menuGroup = new WidgetGroup();
		this.menuGroup.setPosition(42, 100);
		
		// Setup the share and about buttons
		this.shareButton = new Button(this.titleSkin.getDrawable("share"));
		this.shareButton.setPosition(0, 195);
		this.aboutButton = new Button(this.titleSkin.getDrawable("about"));
		this.aboutButton.setPosition(0, 130);
		
		this.soundButton = new Button(this.skin, "sound");
		this.soundButton.setPosition(0, 65);
		// Checked means off: with sounds enabled the button starts unchecked.
		this.soundButton.setChecked(!this.settings.isSoundsEnabled());
		this.musicButton = new Button(this.skin, "music");
		this.musicButton.setPosition(0, 0);
		this.musicButton.setChecked(!this.settings.isMusicEnabled());
		
		this.shareButton.addListener(this.listener);
		this.soundButton.addListener(this.listener);
		this.musicButton.addListener(this.listener);
		this.aboutButton.addListener(this.listener);
		
		this.menuGroup.addActor(this.shareButton);
		this.menuGroup.addActor(this.soundButton);
		this.menuGroup.addActor(this.musicButton);
		this.menuGroup.addActor(this.aboutButton);
		this.menuGroup.setVisible(false);
		this.stage.addActor(this.menuGroup);

		// Must run after rageImage and both labels exist, since it sets their visibility.
		updateLabels();
		
		// Achievement dialog shows on this stage
		AchievementDialog2.getInstance().stage = this.stage;

		// Added last, so it covers every other actor and is the topmost actor hit by touches until
		// fadeAction's end removes it.
		this.fadeCover = new Image(this.skin.getDrawable("pixel"));
		this.fadeCover.setBounds(0f, 0f, Viewport.getVirtualWidth(), Viewport.virtualHeight);
		this.fadeCover.setColor(new Color(0, 0, 0, 1));
		this.stage.addActor(this.fadeCover);
		// The action animates the alpha of its own Color from 1 to 0 over 0.3 s. Its end callback
		// is what lets render leave INITIALISING.
		this.fadeAction = new com.badlogic.gdx.scenes.scene2d.actions.AlphaAction() {		
			@Override
			public void end() {
				// Clearing fadeAction is the signal render waits for. Nothing in INITIALISING moves
				// on until this has run.
				MenuScreen.this.fadeAction = null;
				MenuScreen.this.stage.getRoot().removeActor(
					MenuScreen.this.fadeCover
				);
			}
		};
		// cpy keeps the action from changing the shared Color.BLACK constant.
		this.fadeAction.setColor(Color.BLACK.cpy());
		this.fadeAction.setAlpha(0f);
		this.fadeAction.setDuration(0.3f);
		// Stage actions advance only in stage.act, so the fade depends on render being called.
		this.stage.addAction(this.fadeAction);		
		
		// Must come last: INITIALISING calls setFacebookButtonHidden, which needs facebookButton
		// to exist.
		this.setMode(MenuScreen.Mode.INITIALISING);
		
	}

	/* package */ void updateLabels() {
		// With rage on, the rage image and the rage record show and the normal record hides; with
		// rage off the reverse holds.
		this.rageImage.setVisible(this.rageMode);
		this.rageRecordLabel.setVisible(this.rageMode);
		this.recordLabel.setVisible(!this.rageMode);
	}
	
	@Override
	public void render() {
		// Actions advance here, while draw only draws. The mode logic below is retried on each
		// call until the mode leaves INITIALISING.
		this.stage.act(Gdx.graphics.getDeltaTime());
		
		if (this.mode == MenuScreen.Mode.INITIALISING) {
			if (this.fadeAction == null) {
				// Determine which auxiliary screen to show
				boolean showRatePrompt = true;
				// The flag is saved and flushed before the prompt opens, so the connect prompt
				// appears at most once across launches.
				if (!this.settings.prefs.getBoolean("proposeConnectShown", false)) {
					this.settings.prefs.putBoolean("proposeConnectShown", true);
					this.settings.prefs.flush();
					// On WebGL, sign-in is attempted directly instead of showing the
					// prompt.
					if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
						this.setMode(Mode.PROPOSECONNECT);
						return;
					}
					// Reached only on WebGL; after signIn, control falls through to TITLESCREEN.
					this.social.signIn();
				} else {
					// The rate prompt needs game.ratePromptShown unset, a store link
					// and no ratedApp flag.
					if (!this.game.ratePromptShown && this.social.backend.getStoreLink() != null) {
						boolean ratedApp = this.settings.prefs.getBoolean("ratedApp", false);
						if (!ratedApp) {
							int count = this.settings.getStartCount();
							int gamesPlayed = this.settings.getGamesPlayed();
							// A start count of 3, 6 or 10 always prompts and records gamesPlayed.
							// Otherwise gamesPlayed must sit in a tier the stored value has not
							// reached yet. For example, gamesPlayed 7 with a stored 3 prompts
							// through the 5 to 9 tier, while 7 with a stored 6 finds no tier and
							// shows no prompt.
							if (count == 3 || count == 6 || count == 10) {
								this.settings.setRateDialogShownGamesCount(gamesPlayed);
							} else {
								int gamesPlayedAtLastPrompt = this.settings.prefs.getInteger("rateDialogShownGamesCount", 0);
								
								if (gamesPlayed >= 5 && gamesPlayed < 10 && gamesPlayedAtLastPrompt < 5) {
									this.settings.setRateDialogShownGamesCount(gamesPlayed);
								} else if (gamesPlayed >= 15 && gamesPlayed < 30 && gamesPlayedAtLastPrompt < 15) {
									this.settings.setRateDialogShownGamesCount(gamesPlayed);
								} else if (gamesPlayed >= 30 && gamesPlayedAtLastPrompt < 30) {
									this.settings.setRateDialogShownGamesCount(gamesPlayed);
								} else {
									showRatePrompt = false;
								}
							}
						} else {
							showRatePrompt = false;
						}
					} else {
						showRatePrompt = false;
					}
					if (showRatePrompt) {
						this.setMode(Mode.PROPOSERATE);
						return;
					}
					// On WebGL, sign-in is retried on each pass through here while NetworkCheck
					// reports no connection.
					if (Gdx.app.getType() == Application.ApplicationType.WebGL && !NetworkCheck.isConnected(this.social.state)) {
						this.social.signIn();
					}
				}
				// Reached after a first-launch WebGL sign-in and whenever no prompt was chosen.
				this.setMode(Mode.TITLESCREEN);
			}
		}
	}

	@Override
	public void draw() {
		// Clears to white before the stage draws over it.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Draws only; the stage is advanced in render.
		this.stage.draw();
	}

	@Override
	public void resume() {
		Gdx.input.setInputProcessor(this.stage);
	}
	
	/**
	 * Disposes assets.
	 */
	@Override
	public void dispose() {
		// Each field is checked for null, so dispose before show does nothing.
		if (this.backgroundTexture != null) {
			this.backgroundTexture.dispose();
		}
		if (this.titleSkin != null) {
			this.titleSkin.dispose();
		}
		if (this.stage != null) {
			this.stage.dispose();
		}
	}
	
	//**********************************************************************
	//  INNER CLASSES
	//**********************************************************************
	
	/* package */ final class SocialListener implements Leaderboards.StatusListener {

		@Override
		public void onSuccess() {
			Gdx.app.debug(this.getClass().getName(), "Received notification of connected to social media.");
			// A successful sign-in hides the button for as long as this listener stays attached.
			MenuScreen.this.setFacebookButtonHidden(true);
		}

		@Override
		public void onError(final String error) {
			Gdx.app.error(this.getClass().getName(), "Could not sign in to cloud service :" + error);
			// On error the button is shown again so the user can retry, and a message appears on
			// the current stage.
			MenuScreen.this.setFacebookButtonHidden(false);
			
			MessageDialog.getInstance().showMessage(MenuScreen.this.stage, "Network error. Try again later.");
		}

		@Override
		public void onWarning() {
			// Shows the message only; the button is left as it is.
			MessageDialog.getInstance().showMessage(MenuScreen.this.stage, "Network error. Try again later.");
		}
		
	}

	final class ButtonListener extends ChangeListener {
		@Override
		public void changed(final ChangeEvent event, final Actor actor) {
			// Every button press vibrates for 60 ms and plays the click before the checks below,
			// even when no branch matches.
			Gdx.input.vibrate(60);
			MenuScreen.this.game.soundPlayer.playSound("static/click.wav");
			if (actor == MenuScreen.this.playButton) {
				MenuScreen.this.setMode(MenuScreen.Mode.STARTGAME);
			} else if (actor == MenuScreen.this.optionsButton) {
				Gdx.app.debug(this.getClass().getName(), "Options button pressed.");
				MenuScreen.this.setMode(Mode.PAUSEMENU);
			} else if (actor == MenuScreen.this.facebookButton) {
				// A dialog closed before (the connect prompt) has let go of the listener: the menu
				// hears the sign-in it starts.
				MenuScreen.this.social.listener = MenuScreen.this.socialListener;
				// signIn reports back through socialListener, which was attached on the line
				// before.
				MenuScreen.this.social.signIn();
			} else if (actor == MenuScreen.this.secretButtons[0]) {
				// Left top
				Gdx.app.debug(this.getClass().getName(), "Secret 0");
				// The sequence is top-left, top-right, bottom-left, bottom-right, then top-left
				// again, which takes secretStep 1, 2, 3, 4 and then toggles rage mode. A wrong
				// corner resets the step to 0, but top-left always restarts it at 1.
				if (MenuScreen.this.secretStep == 4) {
					MenuScreen.this.rageMode = !MenuScreen.this.rageMode;
					Gdx.app.log(MenuScreen.this.getClass().getName(), "Rage Mode Set: " + MenuScreen.this.rageMode);
					// Saved and flushed at once, so the toggle survives a restart.
					MenuScreen.this.settings.prefs.putBoolean("rageEnabled", MenuScreen.this.rageMode);
					MenuScreen.this.settings.prefs.flush();
					MenuScreen.this.updateLabels();
					MenuScreen.this.secretStep = 0;
				} else {
					MenuScreen.this.secretStep = 1;
				}
			} else if (actor == MenuScreen.this.secretButtons[1]) {
				// Right top
				Gdx.app.debug(this.getClass().getName(), "Secret 1");
				if (MenuScreen.this.secretStep == 1) {
					MenuScreen.this.secretStep = 2;
				} else {
					MenuScreen.this.secretStep = 0;
				}
			} else if (actor == MenuScreen.this.secretButtons[2]) {
				// Left bottom
				Gdx.app.debug(this.getClass().getName(), "Secret 2");
				if (MenuScreen.this.secretStep == 2) {
					MenuScreen.this.secretStep = 3;
				} else {
					MenuScreen.this.secretStep = 0;
				}
			} else if (actor == MenuScreen.this.secretButtons[3]) {
				// Right bottom
				Gdx.app.debug(this.getClass().getName(), "Secret 3");
				if (MenuScreen.this.secretStep == 3) {
					MenuScreen.this.secretStep = 4;
				} else {
					MenuScreen.this.secretStep = 0;
				}
			} else if (actor == MenuScreen.this.resumeButton) {
				Gdx.app.debug(this.getClass().getName(), "Resume button");
			}
		}
	}
}
