/*
 * Provides one end-of-run dialog: create() builds the single instance and getInstance() returns
 * it, which is null until create has run. showResult dims the given stage, writes the distance and
 * best texts, slides the menu column in from the right and the result panel in from the left,
 * drops the promo buttons into place, and then shows the dialog. One shared ChangeListener handles
 * every button by comparing the clicked actor with the stored fields. It routes clicks to the game
 * screen, the leaderboard service or the browser, and opens a login dialog first when the player
 * is not signed in. On platforms other than WebGL, escape and back produce result 1, which closes
 * the dialog and exits the application.
 */
package com.game.core.ui;

import com.game.core.GamePrefs;
import com.a.a.game.GameScreen;
import com.game.core.util.TimeUtils;
import com.game.core.util.Viewport;
import com.game.common.audio.SoundPlayer;
import com.game.common.services.Leaderboards;
import com.badlogic.gdx.Application;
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
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.Input.Keys;

public final class GameOverDialog extends Dialog
{
	private GameScreen controller;
	private Skin skin;
	private Skin resultSkin;
	private ActionClickListener clickListener;
	/**
	 * Passed to the login dialog, so nothing further happens once a login completes.
	 */
	EmptyCallback noOpCallback;
	private GamePrefs prefs;

	/**
	 * Package-private so ChallengeListener can unlock achievements through it.
	 */
	Leaderboards gameServices;
	private SoundPlayer audio;
	private Button runAgainButton;
	private Button leaderboardButton;
	private Button challengeButton;
	
	private Table resultTable;
	private Button mainMenuButton;
	private Table menuTable;
	private Image dimOverlay;
	private Label messageLabel;
	private Label bestLabel;
	private Button shareButton;
	/**
	 * Holds the run distance multiplied by 133257 and passes it through TimeUtils.alignToInterval
	 * on every act.
	 */
	private long scaledDistance;
	/**
	 * The best value in the same scaled form; the share and challenge texts divide it by 133257
	 * and round to get the displayed points.
	 */
	long scaledBest;
	
	private Table promoTable;
	private Button[] promoButtons;

	private static GameOverDialog instance;
	
	private GameOverDialog(GameScreen controller, Skin skin, Skin resultSkin, GamePrefs prefs,
			SoundPlayer audio, Leaderboards gameServices)
	{
		// Empty title, white title font and a null background, so the dialog draws nothing behind
		// its own content.
		super("", new Window.WindowStyle(skin.getFont("default-font"), Color.WHITE, null));
		this.controller = controller;
		this.skin = skin;
		this.resultSkin = resultSkin;
		this.clickListener = new ActionClickListener();
		this.noOpCallback = new EmptyCallback();
		this.prefs = prefs;
		this.audio = audio;
		this.gameServices = gameServices;
		
		dimOverlay = new Image(this.skin.getDrawable("pixel"));
		dimOverlay.setColor(0, 0, 0, .5f);
		dimOverlay.setPosition(0, 0);
		
		// Reuses the window title font, so the best label matches the dialog font in white.
		Label.LabelStyle whiteStyle = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);
		
		final Table content = getContentTable();
		content.pad(5);
		// The preferred height is forced to the virtual height, so pack() makes the menu column as
		// tall as the screen.
		menuTable = new Table() {
			@Override
			public float getPrefHeight() {
				return Viewport.virtualHeight;
			}
		};
		menuTable.pad(5);
		// A black backdrop 280 wide and full height; inserted at index 0 so it draws before, and
		// therefore behind, the buttons.
		Image bg = new Image(this.skin.getDrawable("pixel_black")) {
			@Override
			public float getPrefHeight() {
				return Viewport.virtualHeight;
			}
			
			@Override
			public float getPrefWidth() {
				return 280;
			}
		};
		bg.setX(30);
		menuTable.addActorAt(0, bg);
		runAgainButton = createMenuButton("Run Again");
		menuTable.add(runAgainButton);
		// Each new row gets 15 units of top padding to space the next button; the last call leaves
		// an empty trailing row.
		menuTable.row().padTop(15);
		leaderboardButton = createMenuButton("Leaderboard");
		menuTable.add(leaderboardButton);
		menuTable.row().padTop(15);
		challengeButton = createMenuButton("Challenge!");
		menuTable.add(challengeButton);
		menuTable.row().padTop(15);
		mainMenuButton = createMenuButton("Main Menu");
		menuTable.add(mainMenuButton);
		menuTable.row().padTop(15);
		menuTable.pack();
		// Added as a plain child rather than a cell, so the content table does not lay it out;
		// showResult sets its position.
		content.addActor(menuTable);
		
		
		// Fixed preferred size of 230 by 250 for the result panel.
		resultTable = new Table() {
			@Override
			public float getPrefWidth() {
				return 230;
			}
			@Override
			public float getPrefHeight() {
				return 250;
			}
		};
		resultTable.setBackground(this.skin.getDrawable("dialog_bg.9"));
		resultTable.pad(5);
		Image youran = new Image(this.resultSkin.getDrawable("result_youran"));
		youran.setPosition(50, 120);
		resultTable.addActor(youran);
		
		Image broko = new Image(this.resultSkin.getDrawable("broko_big"));
		// The negative x places this image partly left of the panel; setClip(false) below keeps
		// the dialog from clipping such overhangs.
		broko.setPosition(-100, 100);
		resultTable.addActor(broko);

		messageLabel =  new Label("message", this.skin, "result");
		// The 120 top padding pushes the distance text below the image placed at y 120.
		resultTable.add(messageLabel).padTop(120);
		resultTable.row();
		bestLabel = new Label("message", whiteStyle);
		resultTable.add(bestLabel).padTop(20);
		resultTable.row();
		resultTable.pack();

		
		content.addActor(resultTable);
		
		promoTable = new Table();
		// One button per PromoGame constant, with index i matching values()[i]; the click handler
		// depends on this to pick the URL.
		promoButtons = new Button[PauseDialog.PromoGame.values().length];
		for (int i=0; i<promoButtons.length; i++) {
			PauseDialog.PromoGame g = PauseDialog.PromoGame.values()[i];
			Button b = new Button(this.skin.getDrawable(g.iconName));
			// Buttons are 85 units apart, so button 2 sits at x 170; showResult later resets y to
			// 200 and drops each button to 0.
			b.setPosition(i*85,Viewport.virtualHeight + 10 -330);
			promoButtons[i] = b;
			promoTable.addActor(b);
			b.addListener(clickListener);	
		}
		// animate the promo buttons
		for (Button b: promoButtons) {
			// The random 3 to 8 second delay is chosen once when the action is built, so each
			// button repeats its own fixed delay in every cycle.
			b.addAction(Actions.forever(Actions.sequence(
					Actions.delay(MathUtils.random(3f, 8f)),
					Actions.fadeIn(10f, Interpolation.bounceIn),
					Actions.fadeIn(-10f, Interpolation.bounceIn))));
		}
		promoTable.setPosition(170, Viewport.virtualHeight - 90);
		content.addActor(promoTable);
	
		setClip(false);
		boolean webGL = Gdx.app.getType() == Application.ApplicationType.WebGL;
		if (!webGL) {
			// escape and back keys
			key(Keys.ESCAPE, 1);
			key(Keys.BACK, 1);
		}
	}

	/**
	 * Null until create() has been called.
	 */
	public static GameOverDialog getInstance() {
		return instance;
	}
	
	private Button createMenuButton(String text) {
		// Fixed preferred width of 240, so all menu buttons have the same width whatever their
		// label.
		TextButton b = new TextButton(text, this.skin, "default") {
			@Override
			public float getPrefWidth() {
				return 240;
			}
		};
		b.addListener(clickListener);
		return b;
	}
	
	public static void create(GameScreen gameScreen, Skin defaultSkin, Skin resultSkin, GamePrefs prefs,
			SoundPlayer audio, Leaderboards gameServices) {
		// Each call replaces the stored instance; a previous dialog is not hidden here.
		instance = new GameOverDialog(gameScreen, defaultSkin, resultSkin, prefs, audio, gameServices);
	}
	
	public Dialog showResult(Stage stage, int distance, int best, boolean rageMode) {
		// scores are kept multiplied by a constant
		scaledDistance = distance * 133257L;
		scaledBest= best * 133257L;

		float w = stage.getViewport().getWorldWidth(); 
		float h = stage.getViewport().getWorldHeight(); 
		// Sized to the stage's world size and added to the stage itself, so it covers the whole
		// stage and sits beneath the dialog that show() adds afterwards.
		dimOverlay.setSize(w, h);
		dimOverlay.invalidate();
		stage.addActor(dimOverlay);
		
		// The "R" prefix is shown only in rage mode.
		messageLabel.setText((rageMode ? "R" : "") + distance + "m");
		bestLabel.setText("(Best: " + (rageMode ? "R": "") +best+"m)");

		for (Button b: promoButtons) {
			// Resetting y to 200 on every call replays the drop each time: after a random 1 to 3
			// second delay, each button bounces down to y 0 over one second, keeping its x.
			b.setPosition(b.getX(), 200);
			b.addAction(Actions.sequence(Actions.delay(MathUtils.random(1f, 3f))
					, Actions.moveTo(b.getX(), 0f, 1f, Interpolation.bounceOut)));
		}
		// moveTo without a duration completes on the first act, so the menu starts at the right
		// edge and lands 280 units in, the width of its backdrop.
		menuTable.setPosition(w, 0);
		menuTable.addAction(Actions.moveTo(w - 280f, 0f));
		resultTable.setPosition(-200, 70);
		resultTable.addAction(Actions.moveTo(100f, 70f));
		// Dialog.show adds this dialog to the stage, on top of the dim overlay.
		return super.show(stage);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Only the scaled fields change here; the label texts are set once in showResult.
		scaledDistance = TimeUtils.alignToInterval(scaledDistance);
		scaledBest = TimeUtils.alignToInterval(scaledBest);
	}
	
	final class ActionClickListener extends ChangeListener
	{
		@Override
		public void changed(ChangeEvent event, Actor actor)
		{
			try {
				Gdx.input.vibrate(20);
				audio.playSound("static/click.wav");
				if (actor == leaderboardButton) {
					Leaderboards leaderboards = gameServices;
					// A player who is not signed in gets the login dialog instead of the scores.
					if (leaderboards.isSignedIn())
						ScoresDialog.getInstance().show(getStage());
					else
						FacebookLoginDialog.getInstance().showOn(getStage(), noOpCallback);
				} else if (actor == shareButton) {
					Leaderboards leaderboards = gameServices;
					if (leaderboards.isSignedIn()) {
						String userName = leaderboards.getCurrentUser().userId;
						// This rounds by the same constant, so the posted figure is the best
						// value, not this run's distance.
						leaderboards.backend.shareLink("New Spider Stomp Score", 
								userName + " has scored " + Math.round(scaledBest / 133257d) + " points!");
					} else
						FacebookLoginDialog.getInstance().showOn(getStage(), noOpCallback); 					
				} else if (actor == challengeButton) {
					Leaderboards leaderboards = gameServices;
					if (leaderboards.isSignedIn()) {
						String userName = leaderboards.getCurrentUser().userId;
						// ChallengeListener receives the outcome and unlocks the human-touch
						// achievement on success.
						leaderboards.backend.sendRequest(
								userName + " has scored " + Math.round(scaledBest / 133257d) + " points! Can you beat that?",
								new ChallengeListener(GameOverDialog.this));
					} else
						FacebookLoginDialog.getInstance().showOn(getStage(), noOpCallback); 	
				} else if (actor == mainMenuButton) {
					// The dialog is not hidden on this path before returning to the menu.
					controller.backToMenu();
				} else if (actor == runAgainButton) {
					// Hiding first also removes the dim overlay from the stage before the game
					// restarts.
					hide();
					controller.restart();
				}
				// Runs after the if-chain for every clicked actor; only the promo buttons can
				// match here.
				for (int i=0; i<promoButtons.length; i++) {
					if (actor == promoButtons[i]) {
						Gdx.app.debug(GameOverDialog.this.getClass().getName(), "Open promo url: " + i);
						Gdx.net.openURI(PauseDialog.PromoGame.values()[i].getUrl(Gdx.app.getType()));
						Leaderboards leaderboards = gameServices;
						// The first promo click unlocks promo1; every click adds 1 to promoall's
						// progress, and promoall is unlocked when setAchievementProgress returns
						// true.
						if (! leaderboards.isAchievementUnlocked("achievement_promo1"))
							leaderboards.unlockAchievement("achievement_promo1");
						if (leaderboards.setAchievementProgress("achievement_promoall", 1))
							leaderboards.unlockAchievement("achievement_promoall");
					}
				}
			} catch (GdxRuntimeException e) {
				// Any GdxRuntimeException raised by a handler is logged and ends the process with
				// status 1.
				Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
				System.exit(1);
			}

		}
	} 

	/**
	 * A login callback that does nothing.
	 */
	final class EmptyCallback implements FacebookLoginDialog.LoginCallback
	{
		@Override
		public void onDone()
		{
		}
	}
	
	@Override
	public void hide() {
		// The overlay lives on the stage rather than inside the dialog, so without this removal it
		// would stay dimming the stage after the dialog closes.
		dimOverlay.remove();
		super.hide();
	}

	@Override
	public float getPrefWidth() {
		return Viewport.getVirtualWidth();
	}

	@Override
	public float getPrefHeight() {
		return Viewport.virtualHeight;
	}

	@Override
	public void result(Object object) {
		// Any result hides the dialog; only an Integer 1, which escape and back produce, also
		// exits the application.
		hide();
		// An Integer result of 1 exits the application
		if ((object instanceof Integer) && ((Integer)object).intValue() == 1)
			Gdx.app.exit();
	}
}
