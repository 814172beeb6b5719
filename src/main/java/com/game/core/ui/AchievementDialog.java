/*
 * Shows the player's achievements in a modal scrolling list. show resets the list to a rotating
 * spinner, copies the achievement definitions into entries and asks the leaderboards service to
 * load achievements, with EntriesListener as the callback. On success the callback runs its table
 * work through postRunnable. It adds a highlighted row for each returned achievement that matches
 * a definition and removes that definition, then adds gray lock rows for the rest, swaps the
 * spinner cell for a summary of counts and points, and builds the share text. Share sends that
 * text to the backend. Close, clicks outside the dialog and the back keys hide the dialog, which
 * also clears the list and entries.
 */
package com.game.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.game.core.achievements.AchievementList;
import com.game.core.util.Viewport;
import com.game.common.audio.SoundPlayer;
import com.game.framework.social.achievements.AchievementEntry;
import com.game.common.services.Achievement;
import com.game.common.services.Backend;
import com.game.common.services.Leaderboards;

public final class AchievementDialog extends Dialog {   
    private static AchievementDialog instance;
          
    /**
     * Dark gray used for the title and description of locked achievements.
     */
    private static final Color grayColor = new Color(0.2f, 0.2f, 0.2f, 1);
    /**
     * Set in show and read by scrollContent's size overrides; before the first show it is null and
     * the table's own preferred size applies.
     */
    private Stage currentStage;
    /**
     * Written only by onAchievements and never reset, so Share does nothing until a load has
     * succeeded.
     */
    String shareText;
    /**
     * A working copy of the definitions. Matched entries are removed while results are processed,
     * so afterwards it holds only those not returned.
     */
    Array<AchievementEntry> entries = new Array<AchievementEntry>();

    Skin skin;
    
    private DialogClickListener clickListener;
    private EntriesListener entriesListener;
    
    SoundPlayer sound;
    Backend sharer;
    Leaderboards service;
    
    private Image background;

    Label.LabelStyle titleStyle;
    Label.LabelStyle smallStyle;
    private Label.LabelStyle grayTitleStyle;
    private Label.LabelStyle graySmallStyle;
    
    Table achievementTable;
    
    private Image spinner;
    /**
     * Holds the first cell of achievementTable, so statsTable can later take the spinner's place
     * at the top.
     */
    Cell spinnerCell;
    Table statsTable;
    Label unlockedLabel;
    Label pointsLabel;
    
    Drawable achievementIcon;
    private Drawable lockIcon;
    
    private ScrollPane scrollPane;
    private Table scrollContent;
    
    TextButton shareButton;
    TextButton closeButton;
    
    Button dismissButton;
    
    /**
     * Builds the fixed parts once. The contents of achievementTable are rebuilt on every show.
     */
    private AchievementDialog(final Skin skin, SoundPlayer sound, Backend sharer, Leaderboards service) {
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
        this.skin = skin;                
        this.clickListener = new DialogClickListener();
        this.entriesListener = new EntriesListener();
        
        this.sound = sound;
        this.sharer = sharer;
        this.service = service;                
        
        background = new Image(this.skin.getDrawable("pixel"));
        background.setColor(0, 0, 0, 0.5f);
        background.setPosition(0, 0);
                
        titleStyle = new Label.LabelStyle(getStyle().titleFont, Color.BLACK);
        smallStyle = new Label.LabelStyle(skin.getFont("small-font"), Color.BLACK);                
                
        grayTitleStyle = new Label.LabelStyle(getStyle().titleFont, grayColor);
        graySmallStyle = new Label.LabelStyle(skin.getFont("small-font"), grayColor);        
        
        final Table table = getContentTable();
        table.pad(5);
        
        achievementTable = new Table();
        achievementTable.defaults().pad(0).align(Align.left);                                          
        
        spinner = new Image(this.skin.getDrawable("spinner"));
        // Centring the origin makes the rotation in act spin the image in place.
        spinner.setOrigin(spinner.getWidth() / 2.0f, spinner.getHeight() / 2.0f);
        spinnerCell = achievementTable.add(spinner);
        achievementTable.row();
        
        statsTable = new Table();
        statsTable.padBottom(10);                       
        // Placeholder texts, replaced by real counts once achievements arrive.
        unlockedLabel = new Label("xx/xx unlocked", smallStyle);
        statsTable.add(unlockedLabel).width(300);
        pointsLabel = new Label("xxx points", smallStyle);
        pointsLabel.setAlignment(Align.right);
        statsTable.add(pointsLabel).width(140).align(Align.right);
        
        achievementIcon = this.skin.getDrawable("achievement120");
        lockIcon = this.skin.getDrawable("lock");
        	         	    
	     scrollPane = new ScrollPane(achievementTable, this.skin);	     
	     scrollPane.setFillParent(true);
	     
	     // Sized relative to the stage the dialog was last shown on
	     scrollContent = new Table() {
	    	 @Override
	    	 public float getPrefHeight() {
	    		 return currentStage != null ? currentStage.getViewport().getWorldHeight() - 100 : super.getPrefHeight();
	    	 }
	    	 
	    	 @Override
	    	 public float getPrefWidth() {
	    		 return currentStage != null ? currentStage.getViewport().getWorldWidth() - 20 : super.getPrefWidth();
	    	 }
	     };
	     scrollContent.setFillParent(false);
	     scrollContent.add(scrollPane).fill().expand();	     
	      	    	    	       	     
	     // Spans two columns so the list sits above both the Share and Close buttons in the next
	     // row.
	     table.add(scrollContent).colspan(2);
	     table.row();

	     shareButton = new TextButton("Share", this.skin, "default");
	     shareButton.addListener(clickListener);
	     table.add(shareButton);
	     closeButton = new TextButton("Close", this.skin, "default");
	     closeButton.addListener(clickListener);
	     table.add(closeButton);
	     
	     table.row();

	     // Invisible button behind the dialog; clicking outside closes it
	     dismissButton = new Button((Drawable)null);
	     // Sits at child index 0 and, like the dialog's keys, ends in hide.
	     dismissButton.addListener(clickListener);
	     
	     addActorAt(0, dismissButton);
        
	     setClip(false);
	     key(Keys.ESCAPE, null);
	     key(Keys.BACK, null);        
        key(Keys.MENU, null);
	}
	
	/**
	 * Returns null until create has run.
	 */
	public static AchievementDialog getInstance() {
		return instance;
	}
	
	public static void create(final Skin skin, SoundPlayer sound, Backend sharer, Leaderboards service) {
		instance = new AchievementDialog(skin, sound, sharer, service);
	}
		
	@Override
	public void act(float delta) {
		super.act(delta);
						
		// Turns by 5 degrees every frame, not scaled by delta, so the speed follows the frame
		// rate.
		spinner.setRotation(spinner.getRotation() - 5);
	}
	
	final class DialogClickListener extends ChangeListener {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			Gdx.input.vibrate(20);
			sound.playSound("static/click.wav");
			if (actor == dismissButton || actor == closeButton) {
				hide();
			} else if (actor == shareButton) {
				if (shareText != null)
					sharer.shareLink("Broko Loco 1 Achievements", shareText);
			}
		}
	}
	
	/**
	 * The table work for results and errors goes through postRunnable, so it runs on the render
	 * thread.
	 */
	final class EntriesListener implements Backend.AchievementsCallback {
		@Override
		public void onError(final String message) {
			MessageDialog.getInstance().showMessage(getStage(), message);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Only the spinner is removed on error; the summary row is not added, and
					// entries keeps all definitions.
					hideSpinner();	
					achievementTable.pack();
				}
			});
		}

		@Override
		public void onAchievements(final Array<Achievement> achievements) {						
			Gdx.app.debug(getClass().getName(), "Achievement entries received: " + achievements.size);
			Gdx.app.postRunnable(new Runnable() 
			{
				@Override
				public void run() 
				{					
					// totalCount is read before the loop because matches are removed from entries.
					// With 10 definitions and 3 matches, the label reads 3/10 and 7 locked rows
					// follow.
					int unlocked = 0;
					int totalCount = entries.size;
					int points = 0;
					
					for (Achievement achievement : achievements)
					{
						Gdx.app.debug(AchievementDialog.this.getClass().getName(), "Adding entry: " + achievement);
						// Stays 0 when no definition matches. A matched entry worth 0 points still
						// gets a row but is not counted as unlocked.
						int earned = 0;
						
						for (AchievementEntry entry : entries)
						{
							// Uses equals on the definition's id, so a definition with a null id
							// throws here.
							if (entry.id.equals(achievement.id)) {
								Gdx.app.debug(AchievementDialog.this.getClass().getName(), "  found match");
								Button row = new Button(skin, "white");
								row.add(new Image(achievementIcon));
								        	    
				        	    Table table = new Table();
				        	    table.add(new Label(entry.title, titleStyle)).align(Align.left).width(320).colspan(2);
				        	    table.row();
				        	    Label label = new Label(entry.description, smallStyle);
				        	    label.setWrap(true);
				        	    table.add(label).align(Align.left).width(240);
				        	    table.add(new Label("" + entry.points, smallStyle)).align(Align.center);
				        	    
							    row.add(table).width(320).padLeft(10);
							    achievementTable.add(row);
							    achievementTable.row().padTop(5);
							    
							    // Unlocked entries are removed so only locked ones remain
							    entries.removeValue(entry, true);
							    earned = entry.points;
								break;
							}
						}
						
						points += earned;							
						if (earned > 0)
							unlocked++;
					}
					
					// Locked rows are added after the loop, so they always follow every unlocked
					// row.
					addEntryButtons();
					
					hideSpinner();
					unlockedLabel.setText(unlocked + "/" + totalCount + " unlocked");
					pointsLabel.setText(points + " points");
					
					// Needs a non-null current user from the service; the text ends up as the user
					// id, unlocked/total and points.
					shareText = service.getCurrentUser().userId + 
							" has unlocked " + unlocked + "/" + totalCount + " achievements (" + points + " AP).";
					
					// Puts the summary into the first cell, which the now-removed spinner
					// occupied.
					spinnerCell.setActor(statsTable);
					achievementTable.pack();
				}					
			});			
		}		
	}	
	
	/**
	 * Adds one gray row with a lock icon for each definition left in entries. The blank third cell
	 * keeps the column layout the same as in unlocked rows, which show points there.
	 */
	final void addEntryButtons() {
        for (final AchievementEntry entry : entries) {
    		Button row = new Button(skin, "white");
    		row.add(new Image(lockIcon));
    		    	    	    
    	    Table table = new Table();
    	    table.add(new Label(entry.title, grayTitleStyle)).align(Align.left).width(320).colspan(2);
    	    table.row();
    	    Label label = new Label(entry.description, graySmallStyle);
    	    label.setWrap(true);
    	    table.add(label).align(Align.left).width(240);
    	    table.add(new Label(" ", smallStyle)).align(Align.center);
    	    
    	    row.add(table).width(320).padLeft(10);
    	    achievementTable.add(row);
    	    achievementTable.row().padTop(5);    	    
        }
	}
	
	/**
	 * Hides the spinner, takes it out of layout and removes it from its table; show undoes the
	 * first two and adds it back.
	 */
	public final void hideSpinner() {
		spinner.setVisible(false);	
		spinner.setLayoutEnabled(false);
		spinner.remove();
	}
       	 
	@Override
	public void draw(Batch batch, float parentAlpha) {
			
		super.draw(batch, parentAlpha);						
	}
	
	@Override
	public void hide() {
		background.remove();
		
		super.hide();
		
		achievementTable.clear();
		entries.clear();
	}

	@Override
	public Dialog show(Stage stage) {
		currentStage = stage;
		
		final float w = stage.getViewport().getWorldWidth();
		final float h = stage.getViewport().getWorldHeight();			
				
		background.setSize(w, h);
		background.invalidate();		
				
		scrollContent.invalidateHierarchy();
		scrollPane.pack();		
		
		stage.addActor(background);			
		scrollPane.scrollTo(0, 100000, 100, 100);
		
		final Dialog dialog = super.show(stage);		
		moveBy(0, Viewport.scaledHeight / 2.0f);
		dismissButton.setBounds(-(w - getPrefWidth()) / 2, -(h - getPrefHeight()) / 2, w, h);		
		
		// Table.clear also resets the table's cell defaults, so the left alignment and zero
		// padding are set again right after it.
		achievementTable.clear();
        achievementTable.defaults().pad(0).align(Align.left); 
        
		// The spinner returns as the first, centred cell, and spinnerCell is reassigned to it for
		// the callback.
		spinnerCell = achievementTable.add(spinner).align(Align.center);
		achievementTable.row();

        // Reloaded on every show, since the previous load removed matched definitions.
        entries.clear();        
        for (AchievementEntry entry : AchievementList.getAchievements())
        	entries.add(entry);                
		spinner.setVisible(true);
		spinner.setLayoutEnabled(true);
		
		// Requested last, after the table is reset, so the callback's rows follow the spinner
		// cell.
		service.loadAchievements(entriesListener);		
		
		return dialog;
	}	
}
