/*
 * Shows short, non-modal toasts with an image, a title and an optional detail line, pinned to the
 * top of the virtual screen and hidden again after three seconds. Achievement unlocks arrive
 * through onSuccess and are looked up in AchievementList. User objects arrive through
 * onUserLoaded, which fetches a profile picture with ImageCipher and posts a "Welcome" toast to
 * the render thread. Both callbacks show on the public stage field, which the labels also use for
 * their width. Profile pixmaps go into one slot of a 128x128 RGB565 DynamicImageManager, which
 * hide clears and dispose frees.
 */
package com.game.core.ui;

import com.game.common.audio.SoundPlayer;
import com.game.common.services.Backend;
import com.game.common.services.DynamicImageManager;
import com.game.common.services.Leaderboards;
import com.game.common.services.SocialUser;
import com.game.common.services.SocialClient;
import com.game.framework.social.achievements.AchievementEntry;
import com.game.common.util.ImageCipher;
import com.game.core.achievements.AchievementList;
import com.game.core.util.Viewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Input.Keys;

public final class AchievementDialog2 extends Dialog implements Backend.ResultCallback, SocialClient.UserCallback, Disposable {
    /**
     * Single shared dialog; null until create runs, so getInstance returns null before that.
     */
    private static AchievementDialog2 instance;

    private ButtonClickListener clickListener;

    private Image profileImage;
    private Skin skin;
    private SoundPlayer soundPlayer;
    private Label messageLabel;
    private Label titleLabel;
    /**
     * Last user received; its displayName decides whether onUserLoaded has to fetch a new picture.
     */
    private SocialUser profile;
    private Leaderboards cloud;
    /**
     * profileDrawable holds the current profile picture or the "unknown_person" fallback;
     * achievementDrawable is the skin icon that resetImage puts back.
     */
    private Drawable profileDrawable, achievementDrawable;
    private DynamicImageManager imageCache;

    /**
     * Stage that both callbacks show the toast on and whose world width sizes the labels; this
     * class only ever sets it to null.
     */
    public Stage stage;

    private AchievementDialog2(Skin skin, SoundPlayer soundPlayer, Leaderboards cloudLink) {
        // The skin must hold the font "small-font" and a "dialog_bg.9" drawable that is a
        // NinePatchDrawable, or the cast throws.
        super("", new Window.WindowStyle(skin.getFont("small-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));

        this.skin = skin;
        this.clickListener = new ButtonClickListener();

        this.soundPlayer = soundPlayer;
        this.cloud = cloudLink;
        // setProfileImage keeps a single picture here under the key "image".
        this.imageCache = new DynamicImageManager(128, 128, Pixmap.Format.RGB565);

        this.stage = null;

        // Non-modal, so input to widgets behind the toast keeps working while it is up.
        this.setModal(false);
        this.setMovable(false);

        Label.LabelStyle ls = new Label.LabelStyle(getStyle().titleFont, Color.WHITE);
        Table content = this.getContentTable();
        content.pad(5);

        this.achievementDrawable = this.skin.getDrawable("achievement120");
        this.profileImage = new Image(this.achievementDrawable);
        content.add(profileImage);
        Table messageTable = new Table();

        // Once the stage is set, each label prefers the world width minus 180 (620 on an 800-wide
        // stage), which leaves room for the image and gives the wrapping label a width to break
        // at; before that it uses its text's own width.
        this.titleLabel = new Label("message", ls) {
            @Override
            public float getPrefWidth() {
                if (AchievementDialog2.this.stage != null)
                    return AchievementDialog2.this.stage.getViewport().getWorldWidth() - 180;
                else
                    return super.getPrefWidth();
            }
        };
        this.titleLabel.setWrap(true);
        this.titleLabel.setAlignment(Align.left);
        messageTable.add(this.titleLabel);
        messageTable.row();

        // Same width rule as the title label.
        this.messageLabel = new Label("message2", ls) {
            @Override
            public float getPrefWidth() {
                if (AchievementDialog2.this.stage != null)
                    return AchievementDialog2.this.stage.getViewport().getWorldWidth() - 180;
                else
                    return super.getPrefWidth();
            }
        };
        this.messageLabel.setWrap(true);
        this.messageLabel.setAlignment(Align.left);
        messageTable.add(this.messageLabel);
        content.add(messageTable);
        content.row();

        // Lets the toast draw outside its own bounds.
        this.setClip(false);

        // escape, back and menu keys close the dialog
        this.key(Keys.ESCAPE, null);
        // The keys pass null to result, which hides the toast.
        this.key(Keys.BACK, null);
        this.key(Keys.MENU, null);
    }

    public static AchievementDialog2 getInstance() {
        return AchievementDialog2.instance;
    }

    public static void create(Skin skin, SoundPlayer soundPlayer, Leaderboards cloudLink) {
        AchievementDialog2.instance = new AchievementDialog2(skin, soundPlayer, cloudLink);
    }

    /**
     * Used before achievement toasts so a profile picture from an earlier welcome does not stay
     * beside them.
     */
    private void resetImage() {
        this.profileImage.setDrawable(this.achievementDrawable);
    }

    public Dialog showMessage(Stage stage, String title, String detail) {
        this.titleLabel.setText(title);
        this.messageLabel.setText(detail);

        // The detail label is reused, so its visibility is set on every call; with a null detail
        // only the title shows.
        if (detail == null) {
            this.messageLabel.setVisible(false);
        } else {
            this.messageLabel.setVisible(true);
        }

        // Marks the image for layout again so a newly set drawable is measured before showing.
        this.profileImage.invalidate();

        Dialog rv = super.show(stage);
        // Runs after show, which sets the position. This puts the top edge at the virtual height:
        // for example 480 - 150 = 330.
        this.setY(Viewport.virtualHeight - this.getPrefHeight());

        // hide automatically after three seconds
        DelayAction wait = Actions.delay(3.0f);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        RunnableAction runAction = Actions.action(RunnableAction.class);
        runAction.setRunnable(run);
        // The delay and the hide run in order as one sequence on this actor, so the hide only
        // fires while the dialog is acting on a stage.
        this.addAction(Actions.sequence(wait, runAction));

        return rv;
    }

    @Override
    public void hide() {
        super.hide();
        this.imageCache.clear();
    }

    @Override
    public void result(Object btn) {
        this.hide();
    }

    @Override
    public void onUserLoaded(SocialUser user) {
        // A fetch is skipped only when a picture is already held and the new user has the same
        // displayName as the last one; in that case no toast is shown at all.
        Gdx.app.debug(getClass().getName(), "User object received.");

        boolean fetchImage = true;

        if (this.profileDrawable != null && this.profile != null) {
            if (this.profile.displayName.equals(user.displayName)) {
                fetchImage = false;
            }
        }

        // Stored before the fetch starts, so both listener branches read the userId of this newest
        // user.
        this.profile = user;

        if (fetchImage) {
            Gdx.app.debug(getClass().getName(), "Requesting image.");
            String url = this.cloud.getImageUrl(user.displayName, Backend.ImageSize.MEDIUM);
            ImageCipher.fetchImage(url, user.displayName, new ImageCipher.ImageListener() {
                @Override
                public void onSuccess(final String id, final Pixmap pixmap) {
                    Gdx.app.debug(getClass().getName(), "Pixmap received for id: " + id);

                    // The widget changes are passed to Gdx.app.postRunnable so they run on the
                    // render thread in a later frame.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setProfileImage(pixmap);
                            showMessage(stage, "Welcome", profile.userId);
                        }
                    });
                }

                @Override
                public void onError(final String id, final String error) {
                    Gdx.app.error(getClass().getName(), "Pixmap fetch failed for id: " + id + " : " + error);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch still shows the welcome, with the "unknown_person"
                            // picture.
                            setProfileImage(null);
                            showMessage(stage, "Welcome", profile.userId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns a pixmap into the profile drawable: null gives the skin fallback; otherwise the one
     * "image" slot is reset if taken and refilled, and any RuntimeException from that also gives
     * the fallback.
     */
    void setProfileImage(Pixmap pixmap) {
        Gdx.app.debug(getClass().getName(), "Image data added for profile image");

        if (pixmap == null) {
            this.profileDrawable = this.skin.getDrawable("unknown_person");
        } else {
            try {
                if (this.imageCache.containsImage("image")) {
                    // Clears the cache before the new pixmap is added, so the "image" key is never
                    // added twice.
                    this.imageCache.reset();
                }
                this.imageCache.addImage("image", pixmap);
                this.profileDrawable = this.imageCache.getImage("image");
            } catch (RuntimeException e) {
                Gdx.app.error(getClass().getName(), "Error converting pixmap into drawable: " + e.getMessage(), e);
                this.profileDrawable = this.skin.getDrawable("unknown_person");
            }
        }

        this.profileImage.setDrawable(this.profileDrawable);
    }

    /**
     * Gives click feedback by vibrating and playing the click sound
     */
    final class ButtonClickListener extends ChangeListener {

        /**
         * Vibrates for 20 ms and plays the click; a GdxRuntimeException from either is logged and
         * ends the app with exit code 1.
         */
        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
                Gdx.input.vibrate(20);
                soundPlayer.playSound("static/click.wav");
            } catch (GdxRuntimeException e) {
                Gdx.app.error(getClass().getName(), "Fatal error, shutting down application", e);
                System.exit(1);
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        Gdx.app.debug(getClass().getName(), "Achievement unlock notification received: " + result);

        if (result instanceof String) {
            AchievementEntry entry = AchievementList.getInstance().getAchievement((String) result);
            if (entry != null) {
                resetImage();
                showMessage(stage, "Achievement unlocked:", entry.title);
            } else {
                Gdx.app.error(getClass().getName(), "Unknown achievement");
            }
        } else if (result instanceof Array) {
            resetImage();
            showMessage(stage, "Achievement unlocked:", ((Array) result).size + " Achievements");
        } else {
            Gdx.app.error(getClass().getName(), "Unknown achievement object");
        }
    }

    /**
     * Backend failures and errors show nothing.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void dispose() {
        if (this.imageCache != null) {
            this.imageCache.dispose();
        }
    }
}
