/*
 * Runs a singleton pause menu made of a right-hand button panel, a left-hand column of sound,
 * music and about toggles, a row of promo icons, and a sign-in or connected panel. create must run
 * before getInstance returns a dialog. showPauseMenu takes the paused screen and the stage and
 * syncs the toggles and the sign-in state. It also puts the panels at their start positions and
 * attaches SocialListener to the social service. Every button shares one ClickHandler, and closing
 * goes through result. result calls hide, which saves the toggles and detaches the listener, and
 * then either exits the app or sets the paused screen to RESUMEPAUSED.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.Leaderboards;
import com.a.b.e.ScreenLifecycle;
import com.a.a.game.GameScreen;
import com.game.core.GamePrefs;
import com.game.core.screens2.MenuScreen;
import com.game.core.util.NetworkCheck;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Input.Keys;

public final class PauseDialog extends Dialog {

	private boolean pending;
	private ScreenLifecycle parentScreen;
	/**
	 * Stays false until the first showPauseMenu finishes, and gates the one-time drop-in of the
	 * promo icons.
	 */
	private boolean initialized;
	/**
	 * Stays null until the first show, so the preferred size falls back to Dialog's until then.
	 */
	private Stage stage;
	private Skin skin;
	private GamePrefs settings;
	private SoundPlayer audio;
	Leaderboards socialService;
	private ClickHandler clickListener;
	SocialListener socialListener;
	private Image dimmer;

	private Table menuPanel;
	private Button resumeButton;
	private Button trophiesButton;
	private Button restartButton;
	private Button quitButton;

	private Table optionsTable;
	private Button soundButton;
	private Button musicButton;
	private Button aboutButton;

	private Table promoTable;
	/**
	 * Each constant holds three URLs and the skin drawable name of its icon, and its ordinal is
	 * its index in promoButtons.
	 */
	public static enum PromoGame {
		GEMBEE("https://social.example/apps/promo-one",
				"https://store.example/android/promo-one",
				"https://store.example/ios/promo-one",
				"gembee"),
		COLABURST("https://store.example/android/promo-two",
				"https://store.example/android/promo-two",
				"https://store.example/ios/promo-two",
				"colaburst"),
		SPIDERFAMILY("https://social.example/apps/promo-three",
				"https://store.example/android/promo-three",
				"https://store.example/ios/promo-three",
				"spiderfamily"),
		SPIDERSTOMP("https://social.example/apps/promo-four",
				"https://store.example/android/promo-four",
				"https://store.example/ios/promo-four",
				"spiderstomp"),
		BUILDEVERYTHING("http://www.studio.example/p/promo-five.html",
				"https://store.example/android/promo-five",
				"http://www.studio.example/p/promo-five.html",
				"buildeverything"),
		WEFEW("http://www.studio.example",
			"http://www.studio.example",
			"http://www.studio.example",
			"wefew_appicon"),;

		final String facebookUrl;
		final String playStoreUrl;
		final String appleUrl;
		final String iconName;
		private PromoGame(String facebookUrl, String playStoreUrl, String appleUrl, String iconName) {
			this.facebookUrl = facebookUrl;
			this.playStoreUrl = playStoreUrl;
			this.appleUrl = appleUrl;
			this.iconName = iconName;
		}

		/**
		 * Android gets playStoreUrl, iOS gets appleUrl, and any other application type gets
		 * facebookUrl.
		 */
		public final String getUrl(ApplicationType type) {
			final String url;
			switch (type) {
			case Android: url = playStoreUrl; break;
			case iOS: url = appleUrl; break;
			default: url = facebookUrl; break;
			}
			return url;
		}
	}
	private Button[] promoButtons;

	private Table signInTable;
	private Button signInButton;

	private Table connectedTable;
	private Button signOutButton;

	private Button backdropButton;

	private static PauseDialog instance;
	public static PauseDialog getInstance() {
		return instance;
	}

	private PauseDialog(Skin skin,
			GamePrefs settings,
			SoundPlayer audio,
			Leaderboards socialService) {

		// With no background drawable the dialog itself draws nothing, and all visuals come from
		// its children.
		super("", new WindowStyle(
				skin.getFont("default-font"),
				Color.WHITE,
				null));
		this.skin = skin;
		this.settings = settings;
		this.audio = audio;
		this.socialService = socialService;
		this.clickListener = new ClickHandler();
		this.socialListener = new SocialListener();

		this.dimmer = new Image(this.skin.getDrawable("pixel"));
		this.dimmer.setColor(0f, 0f, 0f, 0.5f);
		this.dimmer.setPosition(0, 0);
		final Table contentTable = getContentTable();
		contentTable.pad(5f);

		// Reporting virtualHeight as the preferred height makes pack size the panel to the full
		// virtual height.
		this.menuPanel = new Table() {
			@Override public float getPrefHeight() { return Viewport.virtualHeight; }
		};
		this.menuPanel.pad(5f);

		// This 250-wide strip matches the 250 that showPauseMenu subtracts when placing the panel.
		// At index 0 it draws behind the buttons.
		final Image background = new Image(this.skin.getDrawable("pixel_black")) {
			@Override public float getPrefWidth() { return 250f; }
			@Override public float getPrefHeight() { return Viewport.virtualHeight; }
		};
		background.setX(30f);
		this.menuPanel.addActorAt(0, background);

		this.resumeButton = createButton("Resume");
		this.menuPanel.add(this.resumeButton);
		this.menuPanel.row().padTop(15f);

		this.trophiesButton = createButton("Trophies");
		this.menuPanel.add(this.trophiesButton);
		this.menuPanel.row().padTop(15f);

		this.restartButton = createButton("Restart");
		this.menuPanel.add(this.restartButton);
		this.menuPanel.row().padTop(15f);

		this.quitButton = createButton("Quit");
		this.menuPanel.add(this.quitButton);
		this.menuPanel.row().padTop(15f);

		optionsTable = new Table();
		optionsTable.pad(5f);

		this.soundButton = new Button(this.skin, "sound");
		this.soundButton.addListener(this.clickListener);
		optionsTable.add(this.soundButton);
		optionsTable.row().padTop(8f);

		this.musicButton = new Button(this.skin, "music");
		this.musicButton.addListener(this.clickListener);
		optionsTable.add(this.musicButton);
		optionsTable.row().padTop(8f);

		this.aboutButton = new Button(this.skin, "about");
		this.aboutButton.addListener(this.clickListener);
		optionsTable.add(this.aboutButton);
		optionsTable.row().padTop(8f);

		optionsTable.pack();
		// This is the hidden start, 60 units past the left edge. showPauseMenu moves the table to
		// x 10.
		optionsTable.setPosition(-60f, Viewport.virtualHeight - 200);

		contentTable.addActor(optionsTable);

		this.menuPanel.pack();
		contentTable.addActor(this.menuPanel);

		this.promoTable = new Table();
		this.promoButtons = new Button[PromoGame.values().length];
		for (int i = 0; i < this.promoButtons.length; i++) {
			final PromoGame promoGame = PromoGame.values()[i];
			final Button promoButton = new Button(this.skin.getDrawable(promoGame.iconName));
			// Icons sit 85 units apart, so index 3 is at x 255. They start at virtualHeight, above
			// the visible area.
			promoButton.setPosition(i * 85, Viewport.virtualHeight + 10 - 10);
			this.promoButtons[i] = promoButton;
			this.promoTable.addActor(promoButton);
			promoButton.addListener(this.clickListener);
		}

		for (final Button button : this.promoButtons) {
			// Each icon draws its own random 3 to 8 second delay, so the icons' repeating bounce
			// fades are not in step.
			button.addAction(Actions.forever(Actions.sequence(
					Actions.delay(MathUtils.random(3f, 8f)),
					Actions.fadeIn(10f, Interpolation.bounceIn),
					Actions.fadeIn(-10f, Interpolation.bounceIn))));
		}

		this.promoTable.setPosition(200, 10);
		contentTable.addActor(this.promoTable);

		this.signInTable = new Table();
		final Label signInMessage = new Label("Login to enable leaderboard and trophies!", this.skin, "small-font", Color.WHITE);
		signInMessage.setAlignment(Align.left);
		signInMessage.setWrap(true);
		this.signInTable.defaults().pad(5f);
		this.signInTable.add(signInMessage).width(550f);
		this.signInTable.row();
		this.signInButton = new Button(this.skin.getDrawable("fb_signin"), this.skin.getDrawable("fb_signin_pressed"), null);
		this.signInButton.addListener(this.clickListener);
		this.signInTable.add(this.signInButton).align(Align.left);
		this.signInTable.pack();
		// Both status tables share this spot, and setConnected makes exactly one of them visible.
		this.signInTable.setPosition(30f, 90f);
		contentTable.addActor(this.signInTable);

		this.connectedTable = new Table();
		this.connectedTable.defaults().pad(5f);
		this.connectedTable.add(new Label("Connected", this.skin, "small-font", Color.WHITE)).align(Align.left);
		this.connectedTable.row();
		this.signOutButton = new Button(this.skin.getDrawable("fb_signout"));
		this.signOutButton.addListener(this.clickListener);
		this.connectedTable.add(this.signOutButton).align(Align.left);
		this.connectedTable.pack();
		this.connectedTable.setPosition(30f, 90f);
		contentTable.addActor(this.connectedTable);

		// Full-screen button behind the content; a click on it closes the dialog.
		this.backdropButton = new Button((Drawable)null);
		this.backdropButton.addListener(this.clickListener);
		// At index 0 the backdrop receives only clicks that no other child takes, and ClickHandler
		// treats those like Resume.
		this.addActorAt(0, backdropButton);

		setClip(false);

		// Except on WebGL, the first two keys pass 1 to result, which exits the app. In
		// every other case the keys pass null, which resumes.
		final boolean webGL = Gdx.app.getType() == ApplicationType.WebGL;
		key(Keys.ESCAPE, webGL ? null : 1);
		key(Keys.BACK, webGL ? null : 1);
		key(Keys.MENU, null);
	}

	public static void create(
			Skin skin,
			GamePrefs settings,
			SoundPlayer audio,
			Leaderboards socialService) {
		instance = new PauseDialog(skin, settings, audio, socialService);
	}

	public final Dialog showPauseMenu(ScreenLifecycle parentScreen, Stage stage) {
		this.parentScreen = parentScreen;
		this.stage = stage;

		// A checked toggle means the feature is off, and hide reads the toggles back with the same
		// inversion.
		this.soundButton.setChecked(!this.settings.isSoundsEnabled());
		this.musicButton.setChecked(!this.settings.isMusicEnabled());

		// Restart and quit only show for a GameScreen, since ClickHandler casts parentScreen to
		// GameScreen for them.
		if (parentScreen instanceof GameScreen) {
			this.restartButton.setVisible(true);
			this.quitButton.setVisible(true);
		} else {
			this.restartButton.setVisible(false);
			this.quitButton.setVisible(false);
		}

		setConnected(this.settings.isSignedIn());

		// The social service reports to this dialog only while it is shown, because hide clears
		// this listener again.
		this.socialService.listener = this.socialListener;
		this.pending = false;

		final int screenWidth = (int) stage.getViewport().getWorldWidth(), screenHeight = (int) stage.getViewport().getWorldHeight();
		this.dimmer.setSize(screenWidth, screenHeight);
		this.dimmer.invalidate();
		stage.addActor(this.dimmer);

		// Only the first show drops the icons from the top to y 0, and on later shows they stay
		// where they landed.
		if (!initialized) {
			for (final Button button : this.promoButtons) {
				button.addAction(Actions.sequence(
						Actions.delay(MathUtils.random(2f)),
						Actions.moveTo(button.getX(), 0f, 1f, Interpolation.bounceOut)));
			}
		}

		// These bounds start at the dialog's origin. Once stage is set, the preferred size equals
		// the world size, so the backdrop covers the stage.
		this.backdropButton.setBounds(0, 0, screenWidth, screenHeight);

		// pack runs after stage is stored, so getPrefWidth and getPrefHeight return the world
		// size.
		pack();

		// The panel starts just past the right edge and the zero-duration moveTo snaps it in on
		// the next act. At width 800 it goes from x 800 to x 550.
		this.menuPanel.setPosition(screenWidth, 0);
		this.menuPanel.addAction(Actions.moveTo(screenWidth - 250f, 0f));

		this.optionsTable.setX(-60f);
		this.optionsTable.addAction(Actions.moveTo(10f, Viewport.virtualHeight - 200));
		Dialog dialog = super.show(stage);

		moveBy(0, Viewport.scaledHeight / 2f);

		initialized = true;
		return dialog;
	}

	final void setConnected(boolean connected) {
		if (connected) {
			this.signInTable.setVisible(false);
			this.connectedTable.setVisible(true);
		} else {
			this.signInTable.setVisible(true);
			this.connectedTable.setVisible(false);
		}
	}

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float alpha) {
		super.draw(batch, alpha);
	}

	@Override
	public float getPrefHeight() {
		// Before the first show this falls back to the size Dialog computes.
		return this.stage != null ? this.stage.getViewport().getWorldHeight() : super.getPrefHeight();
	}

	@Override
	public float getPrefWidth() {
		return this.stage != null ? this.stage.getViewport().getWorldWidth() : super.getPrefWidth();
	}

	@Override
	public final void hide() {
		// The toggles go both to the saved prefs and to the live player. The inversion matches the
		// one in showPauseMenu.
		this.settings.setSoundsEnabled(!this.soundButton.isChecked());
		this.audio.soundEnabled = !this.soundButton.isChecked();
		this.settings.setMusicEnabled(!this.musicButton.isChecked());
		this.audio.setMusicEnabled(!this.musicButton.isChecked());

		this.dimmer.remove();
		// Clearing the listener stops status callbacks from reaching the dialog once it is hidden.
		this.socialService.listener = null;

		// Both panels are pushed back to their hidden positions, ready for the next show.
		this.menuPanel.addAction(Actions.moveTo(Viewport.getVirtualWidth(), 0f));
		this.optionsTable.addAction(Actions.moveTo(-60f, Viewport.virtualHeight - 200));
		super.hide();
	}

	@Override
	public final void result(Object object) {
		hide();
		// hide runs first, so the toggles are saved even when the app then exits.
		if (object instanceof Integer && ((Integer)object).intValue() == 1) {
			Gdx.app.exit();
		} else {
			if (this.parentScreen instanceof GameScreen) {
				((GameScreen)parentScreen).setMode(GameScreen.GameState.RESUMEPAUSED);
			}
			if (this.parentScreen instanceof MenuScreen) {
				((MenuScreen)parentScreen).setMode(MenuScreen.Mode.RESUMEPAUSED);
			}
		}
	}

	/**
	 * Each such button is a default-style TextButton with a fixed preferred width of 200, wired to
	 * the shared listener.
	 */
	private Button createButton(String text) {
		final Button button = new TextButton(text, this.skin, "default") {
			@Override public float getPrefWidth() { return 200f; }
		};
		button.addListener(this.clickListener);
		return button;
	}

	final class ClickHandler extends ChangeListener {

		@Override
		public final void changed(ChangeEvent event, Actor actor) {
			// Any GdxRuntimeException raised while handling a click is logged and the process ends
			// with status 1.
			try {
				// Tactile feedback.
				Gdx.input.vibrate(20);
				audio.playSound("static/click.wav");

				if (actor == resumeButton ||
						actor == backdropButton) {
					result(null);
				}

				else if (actor == restartButton) {
					// The dialog closes and resumes first, and then the game screen restarts.
					result(null);
					((GameScreen)parentScreen).restart();
				}

				else if (actor == quitButton) {
					result(null);
					((GameScreen)parentScreen).backToMenu();
				}

				else if (actor == trophiesButton) {
					// A signed-in user gets the achievements dialog. Anyone else gets the login
					// dialog, whose callback refreshes the panel from the connection state and
					// puts socialListener back on the service.
					if (socialService.isSignedIn()) {
						AchievementDialog.getInstance().show(getStage());
					} else {
						FacebookLoginDialog.getInstance().showOn(getStage(), new FacebookLoginDialog.LoginCallback() {
							@Override
							public void onDone() {
								setConnected(NetworkCheck.isConnected(socialService.state));
								socialService.listener = socialListener;
							}
						});
					}
				}

				else if (actor == aboutButton) {
					AboutDialog.instance.show(getStage());
				}

				else if (actor == signInButton) {
					socialService.signIn();
				}

				else if (actor == signOutButton) {
					socialService.signOut();
					// The panel switches to signed-out at once, without waiting for a status
					// callback.
					setConnected(false);
				}

				// This loop runs after the if-chain for every actor and finds a promo icon by
				// index, which is also the PromoGame ordinal.
				for (int i = 0; i < promoButtons.length; i++) {
					if (actor == promoButtons[i]) {
						Gdx.app.debug(PauseDialog.this.getClass().getName(), "Open promo url: " + i);
						Gdx.net.openURI(PromoGame.values()[i].getUrl(Gdx.app.getType()));
						// The first promo click unlocks achievement_promo1. achievement_promoall
						// is unlocked once setAchievementProgress returns true.
						if (!socialService.isAchievementUnlocked("achievement_promo1")) {
							socialService.unlockAchievement("achievement_promo1");
						}
						if (socialService.setAchievementProgress("achievement_promoall", 1)) {
							socialService.unlockAchievement("achievement_promoall");
						}
					}
				}
			} catch (GdxRuntimeException exception) {
				Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", exception);
				System.exit(1);
			}
		}
	}

	/**
	 * Receives status callbacks only while showPauseMenu has set it on the social service.
	 */
	final class SocialListener implements Leaderboards.StatusListener {

		@Override
		public final void onSuccess() {
			Gdx.app.debug(getClass().getName(), "Received notification of connected to social media.");
			setConnected(true);
		}

		@Override
		public final void onError(String error) {
			Gdx.app.error(getClass().getName(), "Could not sign in to cloud service :" + error);
			setConnected(false);
			// onError flips the panel to signed-out and shows the message, while onWarning only
			// shows the message.
			MessageDialog.getInstance().showMessage(getStage(), "Network error. Try again later.");
		}

		@Override
		public final void onWarning() {
			MessageDialog.getInstance().showMessage(getStage(), "Network error. Try again later.");
		}
	}
}
