/*
 * Shows a modal busy dialog with a message and a spinning image over a half-transparent dimmer
 * that covers the whole stage. create builds the single shared instance, and getInstance returns
 * null until create has run. showWithMessage restarts a five-second countdown. act closes the
 * dialog only after that countdown has run out and a click has set canDismiss. PostListener closes
 * the dialog when a leaderboard publish reports done, error or up to date, and every close goes
 * through hide, which also takes the dimmer off the stage.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.Leaderboards;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.Input.Keys;

public final class LoadingDialog extends Dialog {

	/**
	 * Holds null until create runs, and each later create call replaces it with a fresh dialog.
	 */
	private static LoadingDialog instance;

	private Skin skin;
	private ClickHandler clickListener;
	public PostListener postListener;
	SoundPlayer audio;
	private Image dimmer;
	private Label.LabelStyle labelStyle;
	private Label messageLabel;
	private Image spinner;
	Button overlayButton;
	TextButton confirmButton;
	/**
	 * Counts down by delta in act and keeps going below zero while no dismissal has been allowed.
	 */
	private float timeLeft;
	/**
	 * The dialog closes only when this flag is set and timeLeft is at or below zero. A click at 2
	 * s closes it at 5 s, and a click at 7 s closes it on the next frame.
	 */
	public boolean canDismiss;

	private LoadingDialog(Skin skin, SoundPlayer audio) {

		// The cast throws ClassCastException if the skin's dialog_bg.9 drawable is not a
		// NinePatchDrawable.
		super("", new WindowStyle(
				skin.getFont("default-font"),
				Color.BLACK,
				(com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
		this.skin = skin;
		this.clickListener = new ClickHandler();
		this.postListener = new PostListener();
		this.audio = audio;

		this.dimmer = new Image(this.skin.getDrawable("pixel"));
		this.dimmer.setColor(0f, 0f, 0f, 0.5f);
		this.dimmer.setPosition(0, 0);

		this.labelStyle = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);

		final Table contentTable = getContentTable();
		contentTable.pad(5f);

		this.messageLabel = new Label("text", this.labelStyle);
		contentTable.add(this.messageLabel);
		contentTable.row();

		this.spinner = new Image(this.skin.getDrawable("spinner"));
		// Putting the origin at the centre makes the rotation in act spin the image in place.
		this.spinner.setOrigin(this.spinner.getWidth() / 2f, this.spinner.getHeight() / 2f);
		contentTable.add(this.spinner);
		contentTable.row();

		// Full-screen button behind the content; a click on it lets the dialog close.
		this.overlayButton = new Button((Drawable)null);
		this.overlayButton.addListener(this.clickListener);
		// At index 0 the overlay is hit-tested after the content children, so clicks on the
		// content do not reach it.
		this.addActorAt(0, overlayButton);

		setClip(false);

		// Dialog.key calls result(null) and then hides the dialog, so these keys close it at once
		// without waiting for the countdown.
		key(Keys.ESCAPE, null);
		key(Keys.BACK, null);
		key(Keys.MENU, null);
	}

	public final class PostListener implements Leaderboards.PublishCallback {

		PostListener() {
		}

		@Override
		public final void onDone() {
			Gdx.app.debug(getClass().getName(), "Post succeeded");
			hide();
		}

		@Override
		public final void onError(String error) {
			Gdx.app.debug(getClass().getName(), "Post errored: " + error);
			hide();
		}

		@Override
		public final void onUpToDate() {
			Gdx.app.debug(getClass().getName(), "Score was up to date.");
			hide();
		}
	}

	public static LoadingDialog getInstance() {
		return instance;
	}

	public static void create(Skin skin, SoundPlayer audio) {
		instance = new LoadingDialog(skin, audio);
	}

	public final Dialog showWithMessage(Stage stage, String message) {

		// The viewport's world size gives the size of the dimmer and of the click overlay.
		final float screenWidth = stage.getViewport().getWorldWidth(), screenHeight = stage.getViewport().getWorldHeight();
		this.dimmer.setSize(screenWidth, screenHeight);
		this.dimmer.invalidate();
		// The dimmer is added before super.show, so it lies under the dialog in the stage's draw
		// order.
		stage.addActor(this.dimmer);

		this.messageLabel.setText(message);
		// The countdown and the click that allows closing restart on every show.
		this.timeLeft = 5f;
		this.canDismiss = false;
		// Packing after the text changes means show centres the dialog using its new preferred
		// size.
		pack();

		final Dialog dialog = super.show(stage);
		moveBy(0, Viewport.scaledHeight / 2f);

		// These bounds are in dialog-local coordinates and reach back to the stage origin,
		// assuming the dialog is centred. With a screen 800 wide and a dialog 300 wide, x is -250
		// and the overlay spans the full 800.
		this.overlayButton.setBounds(
				-(screenWidth - getPrefWidth()) / 2f,
				-(screenHeight - getPrefHeight()) / 2f,
				screenWidth,
				screenHeight);

		return dialog;
	}

	@Override
	public final void act(float delta) {
		super.act(delta);
		// Rotation falls by 5 degrees each frame, which turns the spinner clockwise.
		this.spinner.setRotation(this.spinner.getRotation() - 5);
		this.timeLeft -= delta;
		if (this.timeLeft <= 0 && this.canDismiss) {
			hide();
		}
	}

	@Override
	public final void hide() {
		// The dimmer is a separate stage actor, so super.hide would leave it on the stage.
		this.dimmer.remove();
		super.hide();
	}

	final class ClickHandler extends ChangeListener {

		@Override
		public final void changed(ChangeEvent event, Actor actor) {
			// Tactile feedback.
			Gdx.input.vibrate(20);
			audio.playSound("static/click.wav");
			// Only these two actors allow dismissal. Other changes just give feedback.
			if (actor == overlayButton ||
					actor == confirmButton) {
				canDismiss = true;
			}
		}
	}
}
