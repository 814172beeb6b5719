/*
 * A Transition that shows a centred "Loading N%" label on a stage. show builds the stage on a
 * stretch viewport at the virtual size, takes input, reads the skin from the asset manager and
 * places the label; update rewrites the label from a progress fraction, and draw clears the screen
 * and renders the stage. It declares no resources of its own and reports itself finished at once.
 * resize and draw need show to have created the stage, and dispose frees the stage once.
 */
package com.game.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.game.core.GameApp;
import com.game.core.util.Viewport;
import com.a.b.e.Transition;
import com.a.b.e.TypedKey;

public final class LoadingScreen implements Transition {
   /**
    * One shared empty array returned by getEntries on every call.
    */
   private static final TypedKey[] EMPTY_RESOURCES = new TypedKey[0];
   private Stage stage;
   private Skin skin;
   private Label progressLabel;
   private boolean disposed = false;
   private GameApp game;
   private AssetManager assets;

   public LoadingScreen(GameApp game, AssetManager assets) {
      this.game = game;
      this.assets = assets;
   }

   @Override
   public final void update(float progress) {
      // Guards calls made before show has created the label.
      if(this.progressLabel != null) {
         // The fraction is truncated: 0.456 reads "Loading 45%".
         this.progressLabel.setText("Loading " + (int)(progress * 100.0F) + "%");
      }

   }

   @Override
   public final void resize(int width, int height) {
      // The true argument recentres the camera on the virtual area.
      this.stage.getViewport().update(width, height, true);
   }

   @Override
   public final TypedKey[] getEntries() {
      return EMPTY_RESOURCES;
   }

   @Override
   public final void show() {
      this.stage = new Stage(new com.badlogic.gdx.utils.viewport.StretchViewport(Viewport.virtualWidth, Viewport.virtualHeight));
      Gdx.input.setInputProcessor(this.stage);
      // The skin must already be loaded in the asset manager.
      this.skin = this.assets.get("static/uiskin.json");
      this.progressLabel = new Label("    ", this.skin, "broko-font1", Color.WHITE);
      // Offset 100 left and 10 down from the centre.
      this.progressLabel.setPosition((float)(Viewport.virtualWidth / 2 - 100), (float)(Viewport.virtualHeight / 2 - 10));
      this.stage.addActor(this.progressLabel);
      // Shows "Loading 0%" straight away.
      this.update(0.0F);
   }

   @Override
   public final boolean isFinished() {
      return true;
   }

   @Override
   public final void render() {
   }

   @Override
   public final void draw() {
      // Clear to opaque black.
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      this.stage.act(Gdx.graphics.getDeltaTime());
      this.stage.draw();
   }

   @Override
   public final void resume() {
      // Takes input back for the stage.
      Gdx.input.setInputProcessor(this.stage);
   }

   @Override
   public final void dispose() {
      // The flag makes repeat calls harmless.
      if(!this.disposed) {
         if(this.stage != null) {
            this.stage.dispose();
         }

         this.disposed = true;
      }
   }
}
