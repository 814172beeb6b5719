/*
 * A single "rate the app" prompt whose widgets are built on the first showOn and reused after
 * that. Each show stretches a dark overlay and an invisible close button across the stage and
 * stores a RateCallback that hide notifies. "Yes!" saves a ratedApp flag and opens the store link
 * from Backend, but leaves the prompt open. "Later", an outside touch or the ESCAPE, BACK and MENU
 * keys close it through result.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.Backend;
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
import com.badlogic.gdx.Input.Keys;

public final class RateAppDialog extends Dialog {
    /**
     * Null until create runs.
     */
    private static RateAppDialog instance;

    private ButtonClickListener clickListener;
    private Image overlay;
    private TextButton laterButton;
    private Button yesButton, closeButton;
    private Skin skin;
    private SoundPlayer soundPlayer;
    /**
     * Its prefs get the ratedApp flag when "Yes!" is pressed.
     */
    GamePrefs settings;
    private RateCallback callback;

    /**
     * Gives the store link opened by "Yes!".
     */
    Backend appLink;

    /**
     * Set once the widgets are built and never reset, so later shows reuse them.
     */
    private boolean shown = false;

    /**
     * Only stores its arguments; overlay, buttons and key bindings exist only after the first
     * showOn.
     */
    private RateAppDialog(Skin skin, GamePrefs settings, SoundPlayer soundPlayer, Backend applink) {
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
        this.skin = skin;
        this.settings = settings;
        this.soundPlayer = soundPlayer;
        this.appLink = applink;
    }

    public static RateAppDialog getInstance() {
        return RateAppDialog.instance;
    }

    public static void create(Skin skin, GamePrefs settings, SoundPlayer soundPlayer, Backend applink) {
        RateAppDialog.instance = new RateAppDialog(skin, settings, soundPlayer, applink);
    }

    public Dialog showOn(Stage stage, RateCallback callback) {
        // Replaced on every show; when it is null, hide notifies nobody.
        this.callback = callback;

        // the widgets are built on first show only
        if (!this.shown) {
            this.clickListener = new ButtonClickListener();
            this.overlay = new Image(this.skin.getDrawable("pixel"));
            this.overlay.setColor(0, 0, 0, 0.5f);
            this.overlay.setPosition(0, 0);

            Label.LabelStyle ls = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);
            Table content = this.getContentTable();
            content.pad(5);

            Label title = new Label("Rate Broko Loco 1?", ls);
            // Spans two columns so the title sits over both buttons below.
            content.add(title).colspan(2);
            content.row().spaceTop(0).spaceBottom(0);
            content.row().spaceTop(20);

            // "Yes!" and "Later" share one row, side by side.
            this.yesButton = new TextButton("Yes!", this.skin);
            this.yesButton.addListener(this.clickListener);
            content.add(this.yesButton);

            this.laterButton = new TextButton("Later", this.skin);
            this.laterButton.addListener(this.clickListener);
            content.add(this.laterButton);
            content.row();

            // close window when touching outside
            this.closeButton = new Button((Drawable) null);
            this.closeButton.addListener(this.clickListener);
            // At index 0 it lies under the content table, and with clipping off, touches outside
            // the dialog can reach it.
            this.addActorAt(0, this.closeButton);
            this.setClip(false);

            // escape, back and menu keys close the dialog
            this.key(Keys.ESCAPE, null);
            this.key(Keys.BACK, null);
            this.key(Keys.MENU, null);
            this.shown = true;
        }

        float stageWidth = stage.getViewport().getWorldWidth();
        float stageHeight = stage.getViewport().getWorldHeight();

        this.overlay.setSize(stageWidth, stageHeight);
        this.overlay.invalidate();
        // Added before super.show adds the dialog, so the dialog draws above it.
        stage.addActor(overlay);

        // Same placement as a centred dialog: an 800x480 stage with a 300x200 dialog gives (-250,
        // -140).
        this.closeButton.setBounds(-(stageWidth - this.getPrefWidth()) / 2, -(stageHeight - this.getPrefHeight()) / 2, stageWidth, stageHeight);

        // show centres the dialog; it is then shifted on y by half of Viewport.scaledHeight.
        Dialog rv = super.show(stage);
        this.moveBy(0, Viewport.scaledHeight / 2);

        return rv;
    }

    @Override
    public void hide() {
        this.overlay.remove();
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
     * "Later" or touching outside closes the dialog, "Yes!" opens the rating page
     */
    final class ButtonClickListener extends ChangeListener {

        /**
         * Vibrates for 20 ms and plays the click first. The flag is flushed to storage before the
         * store page opens, and the prompt stays up afterward. A GdxRuntimeException logs and
         * exits with code 1.
         */
        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
                Gdx.input.vibrate(20);
                soundPlayer.playSound("static/click.wav");

                if (actor == closeButton || actor == laterButton) {
                    result(null);
                } else if (actor == yesButton) {
                    settings.prefs.putBoolean("ratedApp", true);
                    settings.prefs.flush();
                    Gdx.net.openURI(appLink.getStoreLink());
                }
            } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
                Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
                System.exit(1);
            }
        }
    }

    /**
     * Callback for acknowledgement of dialog closing
     */
    public interface RateCallback {
        /**
         * Called once by every hide of this dialog.
         */
        public void onDone();
    }
}
