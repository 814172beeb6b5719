/*
 * Singleton modal dialog that shows a wrapped message and closes on a tap anywhere or on Escape,
 * Back or Menu. init builds the instance from a skin, and getInstance returns null until init has
 * run. showMessage sets the text, packs the dialog, stretches an invisible button over the stage,
 * then shows the dialog and shifts it up. Both a tap and a key lead to hide, which also puts the
 * game back into the RUNNING state. A tap first vibrates and plays a click sound.
 */
package com.game.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Align;
import com.game.common.audio.SoundPlayer;
import com.a.a.game.GameScreen;
import com.game.core.util.Viewport;

public final class MessageDialog2 extends Dialog {
	/**
	 * Replaced on each init call; null until the first one.
	 */
	private static MessageDialog2 instance;
	private ButtonListener clickListener;
	private Button okButton;
	private Label messageLabel;

	private Skin skin;
	private GameScreen game;
	private SoundPlayer sound;

	/**
	 * A GdxRuntimeException, such as the click sound missing from the asset cache, ends the
	 * process with exit status 1.
	 */
	final class ButtonListener extends ChangeListener {
			@Override
			public final void changed (ChangeEvent event, Actor actor) {
				try {
					// Vibrates for 20 ms.
					Gdx.input.vibrate(20);
					sound.playSound("static/click.wav");
					
					if (actor == okButton) {
						result(null);
					}
				} catch (GdxRuntimeException exception) {
					Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", exception);
					System.exit(1);
				}
			}
	}

	private MessageDialog2 (GameScreen game, Skin skin, SoundPlayer sound) {
		// The skin must contain "default-font" and a NinePatchDrawable named "dialog_bg.9", or the
		// cast fails.
		super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (NinePatchDrawable) skin.getDrawable("dialog_bg.9")));

		this.skin = skin;
		this.game = game;
		this.sound = sound;

		this.clickListener = new ButtonListener();

		Label.LabelStyle labelStyle = new Label.LabelStyle(this.getStyle().titleFont, Color.WHITE);

		Table contentTable = getContentTable();
		contentTable.pad(5);
		
		// A fixed preferred width of 350 sets the wrap width whatever the text length.
		this.messageLabel = new Label("", labelStyle) {
			@Override
			public float getPrefWidth () {
				return 350;
			}
		};				
		this.messageLabel.setWrap(true);
		this.messageLabel.setAlignment(Align.center);
		contentTable.add(this.messageLabel);
                

		// A button with no drawable draws nothing and only catches input.
		this.okButton = new Button((Drawable) null);
		this.okButton.addListener(this.clickListener);
		// Added as a direct child, outside any table, so its bounds are set by hand in
		// showMessage.
		this.addActor(this.okButton);

		// Lets the oversized button reach past the dialog's bounds without being clipped.
		this.setClip(false);

		// These keys close the dialog with a null result.
		key(Keys.ESCAPE, null);
		key(Keys.BACK, null);
		key(Keys.MENU, null);
	}

	public static MessageDialog2 getInstance () {
		return instance;
	}

	public static void init (GameScreen game, Skin skin, SoundPlayer sound) {
		instance = new MessageDialog2(game, skin, sound);
	}

	public final Dialog showMessage (Stage stage, String aMessage) {
		float width = stage.getViewport().getWorldWidth();
		float height = stage.getViewport().getWorldHeight();

		messageLabel.setText(aMessage);
		messageLabel.pack();

		// Repacking after the label changes makes getPrefWidth and getPrefHeight reflect the new
		// text.
		this.pack();

		// Stretch the invisible button over the whole stage, so a tap anywhere closes the dialog.
		float hDelta = width - this.getPrefWidth();
		float vDelta = height - this.getPrefHeight();

		// Example: stage 800x480 and dialog 360x100 give deltas 440 and 380, so the button spans
		// (-220, -190) to (580, 290) relative to the dialog, matching the stage when the dialog is
		// centered at (220, 190).
		okButton.setBounds(-hDelta / 2, -vDelta / 2, width, height);

		Dialog dialog = super.show(stage);
		// Moves the dialog, and the button with it, up by half of Viewport.scaledHeight after show
		// has centered it.
		moveBy(0, Viewport.scaledHeight / 2.0f);

		return dialog;
	}

	@Override
	public final void hide () {
		super.hide();
		// Runs on every close, whether from a tap or a key.
		game.setMode(GameScreen.GameState.RUNNING);
	}

	@Override
	public final void result (Object object) {
		// Ignores the result value; every result only hides the dialog.
		hide();
	}
}
