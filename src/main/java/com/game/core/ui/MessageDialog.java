/*
 * A single shared modal message box: create() builds it once from a skin and a sound player, and
 * getInstance() returns it, or null before create() has run. showMessage() lays a half-transparent
 * dimmer over the stage, sets the wrapped text and shows the dialog. A tap anywhere on an
 * invisible full-screen button, or the Escape, Back or Menu key, ends in hide(), which removes the
 * dimmer along with the dialog.
 */
package com.game.core.ui;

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
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Input.Keys;
import com.game.common.audio.SoundPlayer;
import com.game.core.util.Viewport;

public final class MessageDialog extends Dialog {
    private Skin skin;
    private SoundPlayer soundPlayer;
    private DismissListener clickListener;
    private Button closeButton;
    private Image dimmer;
    private Label messageLabel;
    private static MessageDialog instance;

    private MessageDialog(Skin skin, SoundPlayer soundPlayer) {
        // The skin's "dialog_bg.9" drawable must be a NinePatchDrawable or this cast throws
        // ClassCastException; "default-font" becomes the title font, which the message label
        // reuses below.
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
        this.skin = skin;
        this.clickListener = new DismissListener();
        this.soundPlayer = soundPlayer;

        // The dimmer is the single "pixel" drawable tinted black at alpha 0.5; showMessage
        // stretches it to the stage's world size on each call.
        this.dimmer = new Image(this.skin.getDrawable("pixel"));
        this.dimmer.setColor(0, 0, 0, 0.5f);
        this.dimmer.setPosition(0, 0);

        Label.LabelStyle labelStyle = new Label.LabelStyle(this.getStyle().titleFont, Color.WHITE);
        Table content = this.getContentTable();

        content.pad(5);

        this.messageLabel = new Label("message", labelStyle) {
            @Override
            public float getPrefWidth() {
                // A wrapping Label reports no preferred width of its own, so this fixed width
                // (virtual width less 60) gives the text something to wrap against and sets the
                // dialog's width.
                return Viewport.virtualWidth - 60;
            }
        };
        this.messageLabel.setWrap(true);
        this.messageLabel.setAlignment(Align.center);
        content.add(this.messageLabel);
        content.row();

        // closeButton
        this.closeButton = new Button((Drawable) null);
        this.closeButton.addListener(this.clickListener);
        // The button is added straight to the dialog, not to the content table, so table layout
        // never sizes it; showMessage sets its bounds to cover the whole screen.
        this.addActor(this.closeButton);

        // With clipping off, the close button is drawn past the dialog's edges and also receives
        // touches there, because a clipping Table rejects hits outside its bounds.
        this.setClip(false);

        // set keys
        this.key(Keys.ESCAPE, null); // Escape key
        // Each registered key passes null to result(), which hides the dialog the same way a tap
        // does.
        this.key(Keys.BACK, null); // Android back button
        this.key(Keys.MENU, null); // Android menu button
    }

    public static MessageDialog getInstance() {
        return instance;
    }

    /**
     * Calling create again replaces the shared instance; it must run after the skin is loaded.
     */
    public static void create(Skin skin, SoundPlayer soundPlayer) {
        instance = new MessageDialog(skin, soundPlayer);
    }

    /**
     * Inject a message as a Label, instead of calling show
     */
    public Dialog showMessage(Stage stage, String message) {
        // Fit dimmer to the stage and add it
        float w = stage.getViewport().getWorldWidth();
        // Worked case for the close button bounds set below: with w = 480 and a preferred width of
        // 420, x = -(480 - 420) / 2 = -30 in dialog coordinates, so a button w wide spans the
        // screen once the dialog is centered.
        float h = stage.getViewport().getWorldHeight();
        this.dimmer.setSize(w, h);
        this.dimmer.invalidate();
        // The dimmer is added before super.show adds the dialog, so it is drawn underneath the
        // dialog.
        stage.addActor(this.dimmer);

        // Change the content label
        this.messageLabel.setText(message);

        // Add the dimmer size to fill the entire screen and resize internal dimmer button
        this.closeButton.setBounds(-(w - this.getPrefWidth()) / 2, -(h - this.getPrefHeight()) / 2, w, h);

        // Show the dialog
        Dialog d = super.show(stage);
        // Center the dialog
        this.moveBy(0, Viewport.scaledHeight / 2);
        return d;
    }

    @Override
    public void hide() {
        // The dimmer disappears at once, while Dialog.hide runs its own hide action on the dialog
        // itself.
        this.dimmer.remove();
        super.hide();
    }

    @Override
    public void result(Object object) {
        // Every result value, including the null sent by the keys and the close button, just hides
        // the dialog.
        this.hide();
    }

    final class DismissListener extends ChangeListener {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            try {
                // Vibrates for 20 milliseconds as touch feedback before the click sound.
                Gdx.input.vibrate(20);
                soundPlayer.playSound("static/click.wav");

                if (actor == closeButton) {
                    result(null);
                }
            } catch (com.badlogic.gdx.utils.GdxRuntimeException gdxRuntimeException) {
                // A GdxRuntimeException from the vibration or the sound is logged, then the
                // process exits with status 1.
                Gdx.app.error(this.getClass().getName(), "Fatal error, shutting down application", gdxRuntimeException);
                System.exit(1);
            }
        }
    }
}
