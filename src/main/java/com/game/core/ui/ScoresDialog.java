/*
 * A leaderboard dialog kept as a single shared instance built by create(). show() dims the stage
 * and resets the score table to a spinning loading row. It then asks the backend for scores when
 * connected, or reads the local cache otherwise, and hands the result to ScoresListener. That
 * listener builds rows on the render thread, hides the spinner, queues a scroll to the current
 * player's row for the next draw, and may unlock a top-ten achievement. Each avatar requests its
 * picture once it has been drawn for 0.2 s; PixmapListener posts the pixmap back to onImageLoaded,
 * which swaps it in for the placeholder. hide() clears the rows, the image cache and the share
 * text.
 */
package com.game.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Input.Keys;
import com.game.common.audio.SoundPlayer;
import com.game.common.services.Backend;
import com.game.common.services.DynamicImageManager;
import com.game.common.services.LeaderboardCache;
import com.game.common.services.Leaderboards;
import com.game.common.services.Score;
import com.game.common.services.SocialUser;
import com.game.common.util.ImageCipher;
import com.game.common.util.ImageCipher.ImageListener;
import com.game.common.util.RankFormatter;
import com.game.core.util.Viewport;

public final class ScoresDialog extends Dialog implements Disposable {
    /**
     * Scores will be highlighted with this color
     */
    protected static final Color highlightColor = new Color(1, 0xf3 / 255f, 0x72 / 255f, 1);
    protected Skin skin;
    protected Leaderboards services;
    protected SoundPlayer soundPlayer;
    protected Backend shareService;
    protected Label.LabelStyle bodyStyle;
    protected Label.LabelStyle titleStyle;
    protected Table scoreTable;
    protected ScrollPane scrollPane;
    protected Table scrollContent;
    protected ScoresListener scoresListener;
    protected ImageListener pixmapListener;
    protected ButtonListener clickListener;
    protected Image dimmer;
    protected Image spinner;
    protected Drawable placeholderImage;
    protected Button outsideButton;
    protected Cell spinnerCell;
    protected TextButton closeButton;
    protected TextButton shareButton;
    /**
     * Maps each row's userId to its avatar, so a pixmap fetched under the same key can replace the
     * placeholder; a later row with the same userId overwrites the earlier entry.
     */
    protected ObjectMap<String, Image> profileImages;
    /**
     * Set only when the current player's row is added; shareScore sends whatever is held here.
     */
    protected String shareText;
    /**
     * Current player
     */
    protected String playerId;
    /**
     * Number of rows added
     */
    protected int rowCount = 0;
    /**
     * Cache for storing and disposing of loaded profile images
     */
    protected DynamicImageManager imageCache;
    /**
     * To-be scroll offset for the scroll panel
     */
    protected float scrollOffset = -1;
    private static ScoresDialog instance;

    private ScoresDialog(Skin skin, SoundPlayer soundPlayer, Backend shareService, Leaderboards services) {
        super("", new Window.WindowStyle(skin.getFont("small-font"), com.badlogic.gdx.graphics.Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
        this.profileImages = new ObjectMap<>();
        this.skin = skin;
        this.clickListener = new ButtonListener();
        this.scoresListener = new ScoresListener();
        this.pixmapListener = new PixmapListener();
        // Loaded profile pictures are kept at 256 by 256 in RGB565.
        this.imageCache = new DynamicImageManager(256, 256, Pixmap.Format.RGB565);
        this.soundPlayer = soundPlayer;
        this.shareService = shareService;
        this.services = services;
        this.dimmer = new Image(this.skin.getDrawable("pixel"));
        this.dimmer.setColor(0, 0, 0, 0.5f);
        this.dimmer.setPosition(0, 0);
        this.placeholderImage = this.skin.getDrawable("unknown_person");

        // #content {
        Table content = this.getContentTable();
        content.pad(5);
        this.titleStyle = new Label.LabelStyle(this.getStyle().titleFont, Color.BLACK);
        this.bodyStyle = new Label.LabelStyle(this.skin.getFont("default-font"), Color.BLACK);

        content.row();

        // #scores {
        this.scoreTable = new Table();
        this.scoreTable.defaults().pad(0).align(Align.left);

        this.spinner = new Image(this.skin.getDrawable("spinner"));
        // Centering the origin makes the per-frame rotation in act() spin the spinner in place.
        this.spinner.setOrigin(spinner.getWidth() / 2, spinner.getHeight() / 2);

        spinnerCell = this.scoreTable.add(this.spinner);
        this.scoreTable.row();

        this.scrollPane = new ScrollPane(this.scoreTable, this.skin);
        this.scrollPane.setFillParent(true);
        // Horizontal scrolling is disabled, so rows only scroll vertically.
        this.scrollPane.setScrollingDisabled(true, false);

        this.scrollContent = new Table() {
            @Override
            public float getPrefHeight() {
                // A fixed preferred size (virtual height less 100, virtual width less 20) keeps
                // the dialog the same size however many rows have loaded.
                return Viewport.virtualHeight - 100;
            }

            @Override
            public float getPrefWidth() {
                return Viewport.getVirtualWidth() - 20;
            }
        };
        this.scrollContent.setFillParent(false);
        this.scrollContent.add(scrollPane).fill().expand();
        // colspan(2) lets the scroll area span the Share and Close columns of the row below.
        content.add(this.scrollContent).pad(0).colspan(2);
        content.row();

        // } #scores
        // } #content

        // shareButton
        this.shareButton = new TextButton("Share", this.skin, "default");
        this.shareButton.addListener(clickListener);
        content.add(shareButton);

        // closeButton
        this.closeButton = new TextButton("Close", this.skin, "default");
        this.closeButton.addListener(clickListener);
        content.add(this.closeButton);
        content.row();

        // Dimming button
        this.outsideButton = new Button((Drawable) null);
        this.outsideButton.addListener(clickListener);
        // Inserted at index 0 so the outside button is drawn first and is hit-tested last, after
        // the buttons on top of it.
        this.addActorAt(0, outsideButton);

        this.setClip(false);

        // set keys
        this.key(Keys.ESCAPE, null); // Escape key
        this.key(Keys.BACK, null); // Android back button
        this.key(Keys.MENU, null); // Android menu button
    }

    public static ScoresDialog getInstance() {
        return instance;
    }

    public static void create(Skin skin, SoundPlayer soundPlayer, Backend shareService, Leaderboards services) {
        instance = new ScoresDialog(skin, soundPlayer, shareService, services);
    }

    /**
     * Create and add a widget for this score
     */
    protected Cell addScoreRow(Score score, boolean currentPlayer) {
        // rank is this row's 0-based position in the whole list, because rowCount also counts
        // scores that were skipped without a row.
        final String key = score.userId;
        final int rank = this.rowCount;

        // Create avatar image, its picture is requested after a short delay
        Image avatar = new Image(this.placeholderImage) {
            // Counts down in seconds, and only while the avatar is drawn, so pictures are
            // requested only for rows that have actually been drawn.
            float delay = 0.2f;

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                if (this.delay > 0) {
                    this.delay -= Gdx.graphics.getDeltaTime();
                    if (this.delay <= 0) {
                        // Load image
                        Backend.ImageSize size = rank == 0 ? Backend.ImageSize.LARGE : Backend.ImageSize.MEDIUM;
                        // The first row asks for the LARGE picture and every other row for MEDIUM;
                        // the result comes back to pixmapListener keyed by userId.
                        ImageCipher.fetchImage(services.getImageUrl(key, size), key, pixmapListener);
                        // Setting the delay to 0 stops the countdown, so each avatar sends only
                        // one request.
                        this.delay = 0;
                    }
                }
            }
        };
        this.profileImages.put(score.userId, avatar);

        // Create row background
        Button rowContent = new Button(this.skin, "white");
        if (currentPlayer) {
            rowContent.setColor(highlightColor);
        }
        rowContent.padBottom(10);

        if (rank == 0) {
            // First rank big
            // Make spacer to center the avatar
            Table upper = new Table();
            // The empty 50-wide label with 50 of right padding mirrors the rank label on the other
            // side, which keeps the 200-pixel avatar centered.
            upper.add(new Label("", this.bodyStyle)).width(50).padRight(50);
            upper.add(avatar).size(200);
            upper.add(new Label(RankFormatter.format(this.rowCount + 1), this.bodyStyle)).padLeft(50).width(50).align(Align.center);

            rowContent.add(upper).colspan(2);
            rowContent.row();

            // Add score name
            Label nameLabel = new Label(score.userName, this.bodyStyle);
            nameLabel.setWrap(true);
            rowContent.add(nameLabel).align(Align.left).width(290).padLeft(10).padRight(10);
            rowContent.add(new Label(score.score + "", this.bodyStyle)).align(Align.left).width(160);
        } else {
            rowContent.add(avatar).size(100);

            Table details = new Table();
            // Rows at rank 1 and 2 (shown as 2nd and 3rd) use default-font; later rows use the
            // dialog's small title font.
            Label nameLabel = new Label(score.userName, rank < 3 ? this.bodyStyle : this.titleStyle);
            nameLabel.setWrap(true);
            details.add(nameLabel).align(Align.left).width(280);
            details.row();
            details.add(new Label(score.score + "", rank < 3 ? this.bodyStyle : this.titleStyle)).align(Align.left);
            rowContent.add(details).width(280).padLeft(10);
            rowContent.add(new Label(RankFormatter.format(this.rowCount + 1), rank < 3 ? this.bodyStyle : this.titleStyle)).width(70).align(Align.center);
        }

        Cell cell = this.scoreTable.add(rowContent);
        // Each following row starts 5 pixels below the one before it.
        this.scoreTable.row().padTop(5);

        if (currentPlayer) {
            // If several rows match the player, the last one's text is kept.
            this.shareText = score.userName + " is " + RankFormatter.format(this.rowCount + 1) + " with a score of " + score.score + ". Can you beat that?";
        }

        this.rowCount++;
        return cell;
    }

    /**
     * Loading of an image has been completed
     */
    public void onImageLoaded(String key, Pixmap pixmap) {
        // Runs on the render thread; a null result means no avatar was registered under this key.
        Image image = this.profileImages.get(key);
        if (image == null) {
            Gdx.app.error(this.getClass().getName(), "Image data added, but Image not in the queue anymore. Ignoring data.");
            return;
        }
        Gdx.app.debug(this.getClass().getName(), "Image data added for profile image: " + key);
        this.imageCache.addImage(key, pixmap);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable im = this.imageCache.getImage(key);
        // While getImage returns null, the placeholder stays in place.
        if (im != null) {
            image.setDrawable(im);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Turns 5 degrees clockwise on each act call, not scaled by delta, so the speed follows
        // the frame rate.
        this.spinner.setRotation(this.spinner.getRotation() - 5);
    }

    public void hideSpinner() {
        this.spinner.setVisible(false);
        this.spinner.setLayoutEnabled(false);
        // Removing the spinner leaves its cell in the table until show() clears the table.
        this.spinner.remove();
    }

    public void shareScore() {
        this.shareService.shareLink("New Broko Loco 1 Score", this.shareText);
    }

    @Override
    public void dispose() {
        if (this.imageCache != null) {
            this.imageCache.dispose();
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The scroll is applied after drawing, once layout has run, and only once per value set.
        if (this.scrollOffset > -1) {
            // This will scroll into view an added score
            this.scrollPane.setScrollY(this.scrollOffset);
            // Updating the visual scroll jumps straight to the target instead of letting the
            // scroll pane animate there.
            this.scrollPane.updateVisualScroll();
            this.scrollOffset = -1;
        }
    }

    @Override
    public void hide() {
        super.hide();
        this.dimmer.remove();
        // Clearing removes every row and the spinner cell, so show() must add the spinner again.
        this.scoreTable.clear();
        this.imageCache.clear();
        this.shareText = null;
    }

    @Override
    public Dialog show(Stage stage) {
        // Fit dimmer to the stage and add it
        float w = stage.getViewport().getWorldWidth();
        float h = stage.getViewport().getWorldHeight();
        this.dimmer.setSize(w, h);
        this.dimmer.invalidate();

        this.scrollContent.invalidateHierarchy();
        // Layout is recomputed here so super.show centers the dialog on current preferred sizes.
        this.scrollPane.pack();

        // Added before the dialog, so the dimmer is drawn beneath it.
        stage.addActor(this.dimmer);

        // Get the current user
        SocialUser user = this.services.getCurrentUser();
        if (user != null) {
            this.playerId = user.displayName;
        } else {
            // With a null playerId, no score's userId matches, so no row is highlighted and no
            // share text is set.
            this.playerId = null;
        }

        // Show the dialog
        Dialog d = super.show(stage);

        // Center the dialog
        this.moveBy(0, Viewport.scaledHeight / 2);

        // Add the dimmer size to fill the entire screen and resize internal dimmer button
        this.outsideButton.setBounds(-(w - this.getPrefWidth()) / 2, -(h - this.getPrefHeight()) / 2, w, h);

        // Reset the table
        this.rowCount = 0;
        // hide() cleared the table, so the defaults from the constructor (Align.left) are
        // applied again before the spinner row.
        this.scoreTable.clear();
        this.scoreTable.defaults().pad(0).align(Align.left);

        // The spinner returns as the first row, and spinnerCell points at the new cell.
        this.spinnerCell = this.scoreTable.add(this.spinner);
        this.scoreTable.row();
        this.imageCache.reset();

        this.spinner.setVisible(true);
        // These undo hideSpinner's changes from the previous showing.
        this.spinner.setLayoutEnabled(true);

        // Get scores, falling back to the cached ones when not connected
        Backend.ScoreListCallback listener = this.scoresListener;
        LeaderboardCache cache = this.services.leaderboardCache;
        if (cache.social.isConnected()) {
            // While connected, backend scores reach this dialog's listener through a
            // CachingScoresCallback built around the cache.
            cache.backend.loadScores(new LeaderboardCache.CachingScoresCallback(cache, listener));
        } else {
            Gdx.app.error(cache.getClass().getName(), "Not connected. Trying cache.");
            com.badlogic.gdx.utils.Array<Score> cachedScores = cache.loadScores();
            if (cachedScores != null) {
                listener.onScores(cachedScores);
                // onScores only posts its work to the render loop, but onError runs now, so the
                // "Not connected" message appears before the cached rows are built.
                listener.onError("Not connected");
            } else {
                // With no cached scores either, only the error message is shown and the spinner is
                // hidden.
                listener.onError("Connection error");
            }
        }
        return d;
    }

    final class ButtonListener extends ChangeListener {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            Gdx.input.vibrate(20);
            soundPlayer.playSound("static/click.wav");

            // Taps outside the dialog and the Close button both hide it; Share leaves the dialog
            // open.
            if (actor == outsideButton || actor == closeButton) {
                hide();
            } else if (actor == shareButton) {
                shareScore();
            }
        }
    }

    final class ScoresListener implements Backend.ScoreListCallback {
        @Override
        public void onScores(final com.badlogic.gdx.utils.Array<Score> scores) {
            Gdx.app.debug(this.getClass().getName(), "Scores received: " + (scores != null ? scores.size : null));
            // The rows are built in a Runnable posted to the application loop, so scene-graph
            // changes happen on the render thread whichever thread delivers the scores.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Cell scoreCell = null;
                    boolean isTopTen = false;

                    int i = 0;
                    for (Score score : scores) {
                        // The player's own row is added wherever it falls in the list, even past
                        // the first 100.
                        if (score.userId.equals(playerId)) {
                            // This is the current player score
                            scoreCell = addScoreRow(score, true);

                            if (i >= 100) {
                                // Worked case: a player at index 150 gets a row after the first
                                // 100, separated by 60 pixels of padding and labelled as rank 151.
                                scoreCell.padTop(60);
                            } else if (i <= 9) {
                                // Indices 0 to 9 count as the top ten.
                                isTopTen = true;
                            }
                        } else if (i < 100) {
                            addScoreRow(score, false);
                        } else {
                            // Scores past the first 100 get no row but still advance rowCount, so
                            // the player's rank label stays correct.
                            rowCount++;
                        }
                        i++;
                    }

                    hideSpinner();
                    // Packing first makes the row positions final before the scroll offset is
                    // computed from them.
                    scoreTable.pack();

                    if (scoreCell != null) {
                        // Actor y is measured from the table's bottom and scrollY from its top: in
                        // a 3000-high table, a row at y = 400 with height 150 gives 3000 - 400 -
                        // 150 = 2450, which brings the row's top to the top of the view.
                        scrollOffset = scoreTable.getHeight() - scoreCell.getActorY() - scoreCell.getActorHeight();
                    }

                    // The unlock call is made only while the achievement is still locked.
                    if (isTopTen && !services.isAchievementUnlocked("achievement_top_ten")) {
                        services.unlockAchievement("achievement_top_ten");
                    }
                }
            });
        }

        @Override
        public void onError(String message) {
            // MessageDialog.create must have run already; the message is shown on this dialog's
            // own stage.
            MessageDialog.getInstance().showMessage(getStage(), message);
            hideSpinner();
            scoreTable.pack();
        }
    }

    /**
     * Listener that adds a pixmap to the list to be processed
     */
    final class PixmapListener implements ImageListener {
        @Override
        public void onSuccess(final String key, final Pixmap pixmap) {
            Gdx.app.debug(this.getClass().getName(), "Pixmap received for id: " + key);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The pixmap is handed on to the render thread, where onImageLoaded changes
                    // the avatar.
                    onImageLoaded(key, pixmap);
                }
            });
        }

        @Override
        public void onError(String key, String message) {
            // After a failure the avatar keeps the placeholder, and no further request is made.
            Gdx.app.error(this.getClass().getName(), "Pixmap fetch failed for id: " + key + " : " + message);
        }
    }
}
