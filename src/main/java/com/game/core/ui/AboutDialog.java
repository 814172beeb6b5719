/*
 * Builds a modal credits panel: a scrolling column of labels and borderless link buttons, a Close
 * button, and an invisible button that fills the screen behind the dialog. One shared change
 * listener serves every button. Each click vibrates and plays a click sound, then either hides the
 * dialog or opens a web address chosen by comparing the clicked actor with the stored button
 * fields. create keeps one instance in a static field. show dims the stage, sizes the dismiss
 * area, scrolls to the top and centres the dialog, and hide removes the dimming image before the
 * base hide runs.
 */
package com.game.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
import com.game.core.util.Viewport;
import com.game.common.audio.SoundPlayer;
import com.game.common.services.Leaderboards;

public final class AboutDialog extends Dialog {
    /**
     * Set only by create, and each call replaces the previous dialog.
     */
    static AboutDialog instance;
    
    private TextButton googlePlusButton;
    
    private Skin skin;
    
    private LinkClickListener linkListener;
    
    private SoundPlayer sound;
    private Leaderboards service;    
    
    /**
     * A half-transparent black image stretched over the whole world in show; it is a stage actor,
     * not a child of the dialog.
     */
    private Image background;

    private Table textTable;

    private TextButton rateButton;
    private Button createdLogoButton;
    private Button wefewLogoButton;
    private TextButton websiteButton;
    private TextButton facebookButton;
    private TextButton wefewButton;
    private TextButton clothingButton;
    private TextButton brokoFacebookButton;
    private TextButton soxButton;    
    private TextButton libgdxButton;
    
    private ScrollPane scrollPane;
    private Table scrollContent;
    
    private TextButton closeButton;
    
    private Button dismissButton;
        
    /**
     * Lays out every widget once, so later shows reuse the same tree. The cast requires the skin's
     * dialog background to be a nine-patch drawable, or construction throws ClassCastException.
     */
    private AboutDialog(final Skin skin, SoundPlayer sound, Leaderboards service) {
        super("", new Window.WindowStyle(skin.getFont("default-font"), Color.BLACK, (com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable) skin.getDrawable("dialog_bg.9")));
        this.skin = skin;                
        this.linkListener = new LinkClickListener();        

        this.sound = sound;
        this.service = service;
        
        background = new Image(this.skin.getDrawable("pixel"));
        background.setColor(0, 0, 0, 0.5f);
        background.setPosition(0, 0);
                
        // Labels reuse the window's title font, which is the skin's default-font passed to the
        // style above.
        Label.LabelStyle labelStyle = new Label.LabelStyle(getStyle().titleFont, Color.BLACK);       

        final Table table = getContentTable();
        table.pad(5);
        
        textTable = new Table();
        textTable.pad(5);
        // Left alignment by default puts each row at the left edge, and link buttons are indented
        // with padLeft(20).
        textTable.defaults().align(Align.left);
        textTable.add(new Label("Broko Loco 1 v1.3.0", labelStyle));
        textTable.row();
        // rateButton is only built when getStoreLink() is non-null, and the listener opens that same
        // value. Otherwise rateButton stays null and its branch never matches.
        if(service.backend.getStoreLink() != null){
        	rateButton = new TextButton("Rate the game", this.skin, "transparent");
        	rateButton.addListener(linkListener);
			textTable.add(rateButton).padLeft(20);
			textTable.row();
        }
        textTable.add(new Label("(c) 2016", labelStyle));
        textTable.row();
        
        // Logo images are plain Buttons, yet they still go through linkListener; this one opens
        // the same address as websiteButton.
        createdLogoButton = new Button(this.skin.getDrawable("created_informed"));
        createdLogoButton.addListener(linkListener);
       	textTable.add(createdLogoButton).padLeft(20);
       	textTable.row();
       	
        textTable.add(new Label("in collaboration with", labelStyle));
        textTable.row();
                
        wefewLogoButton = new Button(this.skin.getDrawable("wefew"));
        wefewLogoButton.addListener(linkListener);
        textTable.add(wefewLogoButton).padLeft(20);
        
        textTable.row();
        
        textTable.add(new Label("Find us on the web:", labelStyle));
        textTable.row();
        
        websiteButton = new TextButton("www.studio.example", this.skin, "transparent");
        websiteButton.addListener(linkListener);
        textTable.add(websiteButton).padLeft(20);
        textTable.row();
        
        facebookButton = new TextButton("www.facebook.com/examplestudio", this.skin, "transparent");
        facebookButton.addListener(linkListener);
        textTable.add(facebookButton).padLeft(20);
        textTable.row();
        
        wefewButton = new TextButton("www.partner.example", this.skin, "transparent");
        wefewButton.addListener(linkListener);
        textTable.add(wefewButton).padLeft(20);
        textTable.row();
        
        
        clothingButton = new TextButton("www.facebook.com/examplepartner", this.skin, "transparent");
        clothingButton.addListener(linkListener);
        textTable.add(clothingButton).padLeft(20);
        textTable.row();
        
        brokoFacebookButton = new TextButton("www.facebook.com/examplegame", this.skin, "transparent");
        brokoFacebookButton.addListener(linkListener);
        textTable.add(brokoFacebookButton).padLeft(20);
        textTable.row();
        
        // Newlines inside one label stack several lines in a single table cell.
        textTable.add(new Label("\nDesign and Programming - Alex Example\nAnimation and Character Design - Example Visuals", labelStyle));
        textTable.row();
        
        // This button has no branch of its own in the listener, so the final TextButton case opens
        // its caption text.
        soxButton = new TextButton("https://www.facebook.com/examplevisuals", this.skin, "transparent");
        soxButton.addListener(linkListener);
        textTable.add(soxButton).padLeft(20);
        textTable.row();    

        textTable.add(new Label("Visual Design and Graphics - Sam Sample\nGame Music - Jordan Demo\nIntro Music - Sam Sample\nSound Effects - Sam Sample, Alex Example" +
                "\n\n", labelStyle));
        textTable.row();
        
        textTable.add(new Label("\nUses the following technologies:\nLibGDX\n", labelStyle));        
        textTable.row();
        
        // Like soxButton, this is handled by the caption fallback, so the caption must stay a
        // valid URI.
        libgdxButton = new TextButton("http://libgdx.badlogicgames.com", this.skin, "transparent");
        libgdxButton.addListener(linkListener);
        textTable.add(libgdxButton).padLeft(20);
        textTable.row();
        
        textTable.add(new Label("  Licensed under the Apache License 2.0.\nFacebook SDK by Facebook\nGoogle Play Services Lib by Google" + 
                "\n\n", labelStyle));
        textTable.row().padTop(20);                
                
	     // The scroll pane wraps the whole text column and fills scrollContent, so the text
	     // scrolls once it is taller than that box.
	     scrollPane = new ScrollPane(textTable, this.skin);	     
	     scrollPane.setFillParent(true);
	     
	     // The preferred size follows the Viewport virtual dimensions, not the stage. A virtual
	     // height of 480 gives 380.
	     scrollContent = new Table() {
	    	 @Override
	    	 public float getPrefHeight() {
	    		 return Viewport.virtualHeight - 100;
	    	 }
	    	 
	    	 @Override
	    	 public float getPrefWidth() {
	    		 return Viewport.getVirtualWidth() - 20;
	    	 }
	     };
	     scrollContent.setFillParent(false);
	     // fill().expand() gives the scroll pane scrollContent's whole preferred size instead of
	     // the text's natural size.
	     scrollContent.add(scrollPane).fill().expand();
	      
	     table.add(scrollContent);
	     table.row();        

	     closeButton = new TextButton("Close", this.skin, "default");	     
	     closeButton.addListener(linkListener);
	     table.add(closeButton);
	     table.row();
	     
	     // Invisible button behind the dialog; clicking outside closes it
	     dismissButton = new Button((Drawable)null);
	     dismissButton.addListener(linkListener);
	     // Index 0 draws it first, beneath the content. Hit testing checks later children first,
	     // so clicks on real buttons reach them, and only clicks elsewhere fall through to this
	     // one.
	     addActorAt(0, dismissButton);
	     
	     // A clipping table rejects hits outside its own bounds, so clipping stays off to let the
	     // oversized dismiss button catch clicks around the dialog.
	     setClip(false);
	     
	     // Dialog's key handling hides the dialog for these keys, passing null as the result
	     // object; this goes through the overridden hide, so the dimming image is removed too.
	     key(Keys.ESCAPE, null);
	     key(Keys.BACK, null);        
        key(Keys.MENU, null);
	}
	
	/**
	 * Must run before instance is read.
	 */
	public static void create(final Skin skin, SoundPlayer sound, Leaderboards service) {
		instance = new AboutDialog(skin, sound, service);
	}
		 
	@Override
	public void hide() {
		background.remove();
		
		super.hide();		
	}

	@Override
	public Dialog show(Stage stage) {
		final float w = stage.getViewport().getWorldWidth();
		final float h = stage.getViewport().getWorldHeight();
		
		background.setSize(w, h);
		background.invalidate();
		
		// Invalidating forces scrollContent to read the Viewport-based preferred size again before
		// the scroll pane is packed.
		scrollContent.invalidateHierarchy();
		scrollPane.pack();
		
		stage.addActor(background);			
		// A y far beyond the content height is clamped, which scrolls the text back to its first
		// rows.
		scrollPane.scrollTo(0, 100000, 100, 100);
		
		final Dialog dialog = super.show(stage);
		// Shifts the centred dialog up by half of Viewport.scaledHeight.
		moveBy(0, Viewport.scaledHeight / 2.0f);		
		// Local coordinates: half of the free space to each side. For a world width of 800 and a
		// dialog width of 600, x is -100 and the width is 800, so the button runs from the
		// screen's left edge to its right.
		dismissButton.setBounds(-(w - getPrefWidth()) / 2, -(h - getPrefHeight()) / 2, w, h);		
		
		return dialog;
	}
	
	/**
	 * Matches the source actor by reference against the button fields. The order of branches
	 * matters, because the last case catches any TextButton not matched earlier.
	 */
	final class LinkClickListener extends ChangeListener {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			// Vibrates for 20 milliseconds and plays the click sound before the branch is chosen,
			// so every button, Close included, gives this feedback.
			Gdx.input.vibrate(20);			
			sound.playSound("static/click.wav");
			if (actor == dismissButton || actor == closeButton) {				
				hide();
			} else if (actor == websiteButton || actor == createdLogoButton) {
				Gdx.net.openURI("http://www.studio.example");
			} else if (actor == facebookButton) {
				Gdx.net.openURI("https://www.facebook.com/examplestudio");
			} else if (actor == brokoFacebookButton) {
				Gdx.net.openURI("https://www.facebook.com/examplegame");
			} else if (actor == googlePlusButton) {
				Gdx.net.openURI("https://plus.google.com/u/0/b/000000000000000000000/000000000000000000000");
			} else if (actor == rateButton) {
				Gdx.net.openURI(service.backend.getStoreLink());
			} else if (actor == wefewButton || actor == wefewLogoButton) {
				Gdx.net.openURI("http://www.partner.example");
			} else if (actor == clothingButton) {
				Gdx.net.openURI("https://www.facebook.com/examplepartner");
			} else if(actor instanceof TextButton){				
				Gdx.net.openURI(((TextButton) actor).getText().toString());				
			}
		}
	}
}
