/*
 * A single login prompt for the cloud service, shown over a half-transparent black overlay that
 * covers the stage. It offers a sign-in button, a "Later" button and an invisible button across
 * the whole stage behind the dialog that closes it on outside touches. showOn puts
 * CloudLoginListener in the service's listener slot and stores the caller's LoginCallback. hide
 * removes the overlay, clears that slot and calls onDone. Sign-in leaves the dialog open until the
 * listener reports success or error.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.Leaderboards;
import com.game.core.GamePrefs;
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
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Input.Keys;

/**
 * An alert pop-up to log in to Facebook
 */
public final class FacebookLoginDialog extends Dialog {
    /**
     * Null until create runs.
     */
    private static FacebookLoginDialog instance;
    /**
     * 70% opaque white, used to tint the "Later" button.
     */
    private static final Color buttonColor = new Color(1f, 1f, 1f, 0.7f);

    private ButtonClickListener clickListener;
    private Image overlay;
    private TextButton laterButton;
    private Button facebookButton, closeButton;
    private Skin skin;
    private SoundPlayer soundPlayer;
    private GamePrefs settings;
    /**
     * Replaced by each showOn; when it is null, hide notifies nobody.
     */
    private LoginCallback callback;
    /**
     * One listener, made in the constructor and reused for every show.
     */
    private CloudLoginListener cloudCallback;

    Leaderboards cloudService;

    private FacebookLoginDialog(Skin skin, GamePrefs settings, SoundPlayer soundPlayer, Leaderboards service) {
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));

        this.skin = skin;
        this.settings = settings;
        this.soundPlayer = soundPlayer;
        this.cloudService = service;

        this.clickListener = new ButtonClickListener();
        this.cloudCallback = new CloudLoginListener();

        // A one-pixel drawable that showOn stretches to the stage size, tinted black at half alpha
        // to dim the screen behind.
        overlay = new Image(this.skin.getDrawable("pixel"));
        overlay.setColor(0, 0, 0, 0.5f);
        overlay.setPosition(0, 0);

        Label.LabelStyle ls = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);
        Table content = this.getContentTable();
        content.pad(5);

        content.add(new Label("Login to", ls));
        // Zero spacing keeps the four text lines close together; the last row adds 20 above the
        // sign-in button.
        content.row().spaceTop(0).spaceBottom(0);
        content.add(new Label("unlock achievements", ls));
        content.row().spaceTop(0).spaceBottom(0);
        content.add(new Label("and to compare scores", ls));
        content.row().spaceTop(0).spaceBottom(0);
        content.add(new Label("with your friends!", ls));
        content.row().spaceTop(20);

        // Up and pressed images from the skin, with no checked image.
        facebookButton = new Button(this.skin.getDrawable("fb_signin"), this.skin.getDrawable("fb_signin_pressed"), null);
        facebookButton.addListener(clickListener);
        content.add(facebookButton);
        content.row().spaceTop(20);

        laterButton = new TextButton("Later", this.skin, "small");
        laterButton.addListener(clickListener);
        laterButton.setColor(buttonColor);
        content.add(laterButton).align(Align.right).padRight(10);
        content.row();

        // close window when touching outside
        closeButton = new Button((Drawable) null);
        // No drawable, so nothing is drawn; at index 0 it sits under the content table, so touches
        // on the dialog's own widgets reach them first.
        closeButton.addListener(clickListener);
        this.addActorAt(0, closeButton);
        // The table would otherwise clip hits to its bounds, and touches outside the dialog would
        // never reach the close button.
        this.setClip(false);

        // escape, back and menu keys close the dialog
        this.key(Keys.ESCAPE, null);
        this.key(Keys.BACK, null);
        this.key(Keys.MENU, null);
    }

    public static FacebookLoginDialog getInstance() {
        return FacebookLoginDialog.instance;
    }

    public static void create(Skin skin, GamePrefs settings, SoundPlayer soundPlayer, Leaderboards cloudLink) {
        FacebookLoginDialog.instance = new FacebookLoginDialog(skin, settings, soundPlayer, cloudLink);
    }

    public Dialog showOn(Stage stage, LoginCallback callback) {
        // Takes the service's single listener slot, so sign-in outcomes come here until hide sets
        // it back to null.
        this.cloudService.listener = cloudCallback;
        this.callback = callback;

        float stageWidth = stage.getViewport().getWorldWidth();
        float stageHeight = stage.getViewport().getWorldHeight();

        this.overlay.setSize(stageWidth, stageHeight);
        this.overlay.invalidate();
        // Added before super.show adds the dialog, so the dialog draws above the overlay.
        stage.addActor(overlay);

        // Offsets are relative to the dialog as if it were centred, so the button covers the whole
        // stage. An 800x480 stage with a 300x200 dialog gives x = -250 and y = -140.
        this.closeButton.setBounds(-(stageWidth - this.getPrefWidth()) / 2, -(stageHeight - this.getPrefHeight()) / 2, stageWidth, stageHeight);

        // show centres the dialog; it is then shifted on y by half of Viewport.scaledHeight.
        Dialog rv = super.show(stage);
        this.moveBy(0, Viewport.scaledHeight / 2);

        return rv;
    }

    @Override
    public void hide() {
        this.overlay.remove();
        this.cloudService.listener = null;
        super.hide();

        if (this.callback != null) {
            this.callback.onDone();
        }
    }

    @Override
    public void result(Object btn) {
        this.hide();
        // The keys' handler would hide the dialog again, calling the callback twice.
        this.cancel();
    }

    /**
     * Close and "Later" go through result; the sign-in button only starts signIn and leaves the
     * dialog up. A GdxRuntimeException from the click feedback logs and exits with code 1.
     */
    final class ButtonClickListener extends ChangeListener {

        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
                Gdx.input.vibrate(20);
                soundPlayer.playSound("static/click.wav");

                if (actor == closeButton || actor == laterButton) {
                    result(null);
                } else if (actor == facebookButton) {
                    cloudService.signIn();
                }
            } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
                Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
                System.exit(1);
            }
        }
    }

    final class CloudLoginListener implements Leaderboards.StatusListener {

        @Override
        public void onSuccess() {
            // A successful sign-in closes the dialog and so fires onDone.
            hide();
        }

        @Override
        public void onError(String error) {
            Gdx.app.error(getClass().getName(), "Could not sign in to cloud service :" + error);
            // Shown before hide, while getStage still returns the stage the dialog is on.
            MessageDialog.getInstance().showMessage(getStage(), "Network error. Try again later.");
            hide();
        }

        @Override
        public void onWarning() {
            // A warning only shows the message; the dialog stays open.
            MessageDialog.getInstance().showMessage(getStage(), "Network error. Try again later.");
        }
    }

    /**
     * Callback for acknowledging when dialog is closed after opening
     */
    public interface LoginCallback {
        /**
         * Called once by every hide of this dialog.
         */
        public void onDone();
    }
}
