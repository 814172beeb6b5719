/*
 * A single settings pop-up with checkboxes for sounds, music and score publishing, drawn over a
 * dark overlay. show fills the sound and music boxes from GamePrefs, asks the SocialClient for
 * publish permission and disables the scores box while not connected. The permission answer ticks
 * the scores box through publishPermissionListener. Toggling a box only gives click feedback; the
 * values are saved in result, which runs when the outside button or a bound key closes the dialog.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.SocialClient;
import com.game.core.GamePrefs;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.Input.Keys;

/**
 * A pop-up to toggle sounds, music and scores
 */
public final class SettingsDialog extends Dialog {
    /**
     * Set by create.
     */
    private static SettingsDialog instance;

    private ButtonClickListener clickListener;

    private Image overlay;
    private CheckBox soundsCheckBox;
    private Button closeButton;
    private Skin skin;
    private CheckBox musicCheckBox;
    private CheckBox scoresCheckBox;
    private SoundPlayer soundPlayer;
    private GamePrefs settings;
    private SocialClient socialClient;
    /**
     * Copies the permission answer into the scores box whenever checkPublishPermission delivers
     * it.
     */
    SocialClient.AuthCallback publishPermissionListener = new SocialClient.AuthCallback() {
        @Override
        public void onPublishAllowed(boolean hasPermission) {
            scoresCheckBox.setChecked(hasPermission);
        }
    };


    private SettingsDialog(Skin skin, GamePrefs settings, SocialClient client, SoundPlayer soundPlayer) {
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));

        this.skin = skin;
        this.clickListener = new ButtonClickListener();
        this.settings = settings;
        this.socialClient = client;
        this.soundPlayer = soundPlayer;
        // A one-pixel drawable that show stretches to the stage size, tinted black at half alpha.
        this.overlay = new Image(this.skin.getDrawable("pixel"));
        this.overlay.setColor(0, 0, 0, 0.5f);
        this.overlay.setPosition(0, 0);

        Label.LabelStyle ls = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);
        Table content = this.getContentTable();

        content.add(new Label("Sounds Enabled", ls));
        this.soundsCheckBox = new CheckBox("", this.skin);
        // Only plays the click here; the box's value is read later, in result.
        this.soundsCheckBox.addListener(clickListener);
        content.add(this.soundsCheckBox);
        content.row();

        content.add(new Label("Music Enabled", ls));
        this.musicCheckBox = new CheckBox("", this.skin);
        this.musicCheckBox.addListener(this.clickListener);
        content.add(this.musicCheckBox);
        content.row();

        Label scoreLabel = new Label("Enable Scores and Achievements", ls) {
            @Override
            public float getPrefWidth() {
                // A wrapping label needs a fixed width to wrap at. This sets it to 70% of the
                // virtual width, e.g. 560 for a width of 800.
                return Viewport.virtualWidth * 0.7f;
            }
        };
        scoreLabel.setWrap(true);
        // The scores label and its box share one row, like the two rows above.
        content.add(scoreLabel);

        this.scoresCheckBox = new CheckBox("", this.skin);
        this.scoresCheckBox.addListener(this.clickListener);
        content.add(this.scoresCheckBox);
        content.row();

        // close window when touching outside
        this.closeButton = new Button((Drawable) null);
        this.closeButton.addListener(this.clickListener);
        // At index 0 it lies under the content table; with clipping off, touches outside the
        // dialog reach it and close the dialog.
        this.addActorAt(0, this.closeButton);
        this.setClip(false);

        // escape, back and menu keys close the dialog
        this.key(Keys.ESCAPE, null);
        this.key(Keys.BACK, null);
        this.key(Keys.MENU, null);
    }



    /**
     * Builds the single dialog; the constructor creates all widgets at once.
     */
    public static void create(Skin skin, GamePrefs settings, SocialClient client, SoundPlayer soundPlayer) {
        SettingsDialog.instance = new SettingsDialog(skin, settings, client, soundPlayer);
    }



    @Override
    public void hide() {
        this.overlay.remove();
        super.hide();
    }

    @Override
    public void result(Object btn) {
        this.settings.setSoundsEnabled(this.soundsCheckBox.isChecked());
        this.soundPlayer.soundEnabled = this.soundsCheckBox.isChecked();
        this.settings.setMusicEnabled(this.musicCheckBox.isChecked());
        this.soundPlayer.setMusicEnabled(this.musicCheckBox.isChecked());

        // The scores box maps straight onto the publish setting, even while the box is disabled.
        if (this.scoresCheckBox.isChecked()) {
            this.socialClient.setPublishEnabled(true);
        } else {
            this.socialClient.setPublishEnabled(false);
        }

        this.hide();
    }

    @Override
    public Dialog show(Stage stage) {
        this.soundsCheckBox.setChecked(this.settings.isSoundsEnabled());

        this.musicCheckBox.setChecked(this.settings.isMusicEnabled());

        // If the answer comes later, the scores box shows its previous state until the listener
        // sets it.
        this.socialClient.checkPublishPermission(publishPermissionListener);

        // While not connected the scores box cannot be toggled, but result still reads its checked
        // state.
        if (!this.socialClient.isConnected()) {
            this.scoresCheckBox.setDisabled(true);
        } else {
            this.scoresCheckBox.setDisabled(false);
        }

        float stageWidth = stage.getViewport().getWorldWidth();
        float stageHeight = stage.getViewport().getWorldHeight();

        this.overlay.setSize(stageWidth, stageHeight);
        this.overlay.invalidate();
        // Added before super.show adds the dialog, so the dialog draws above the overlay.
        stage.addActor(overlay);

        // Same placement as a centred dialog: an 800x480 stage with a 300x200 dialog gives (-250,
        // -140).
        this.closeButton.setBounds(-(stageWidth - this.getPrefWidth()) / 2, -(stageHeight - this.getPrefHeight()) / 2, stageWidth, stageHeight);

        // show centres the dialog; it is then shifted on y by half of Viewport.scaledHeight.
        Dialog rv = super.show(stage);
        this.moveBy(0, Viewport.scaledHeight / 2);

        return rv;
    }

    final class ButtonClickListener extends ChangeListener {

        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
                Gdx.input.vibrate(20);
                soundPlayer.playSound("static/click.wav");

                if (actor == closeButton) {
                    result(null);
                }
            } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
                Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
                System.exit(1);
            }
        }
    }
}
