/*
 * Central world state for a run: the tile grid, the player, the list of updatable entities, and
 * handles to assets, sound, pooled sprites and an achievement tracker built from the leaderboards.
 * The constructor resets the grid to its starting floor, creates the player, registers it as the
 * first entity and then applies the base speed. Input reaches the player only through requestJump,
 * which sets a flag that Player.update consumes on its next tick.
 */
package com.game.core.game.world;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;
import com.a.a.game.GameScreen;
import com.game.common.audio.SoundPlayer;
import com.game.engine.graphics.PooledSprite;
import com.game.common.services.Leaderboards;

import java.util.ArrayList;
import java.util.List;

public final class Game {
   public float speed;
   public Tutorial tutorial;
   public boolean gameOver = false;
   public int endCountdown = 0;
   public int lastPlayerState = 0;
   public List<Updatable> entities = new ArrayList<>();
   public float lastColumnX;
   public GameScreen screen;
   public TileGrid grid = new TileGrid();
   public AssetManager assetManager;
   public SoundPlayer soundPlayer;
   public AchievementTracker tracker;
   public Pool<PooledSprite> spritePool;
   public float scrollX = 0.0F;
   public Player player;

   public Game(GameScreen screen, AssetManager assetManager, SoundPlayer soundPlayer, Leaderboards leaderboards, Pool<PooledSprite> spritePool) {
      this.screen = screen;
      this.assetManager = assetManager;
      this.soundPlayer = soundPlayer;
      this.tracker = new AchievementTracker(leaderboards);
      this.spritePool = spritePool;
      this.grid.reset();
      this.player = new Player();
      this.entities.add(this.player);
      this.setSpeed(180.0F);
   }

   public final void requestJump() {
      this.player.jumpPressed = true;
   }

   /**
    * Must run after the player exists because it writes player fields; 180 gives startSpeed and
    * velocityX of 180, and FAST mode then eases the player toward 360.
    */
   public final void setSpeed(float speed) {
      this.speed = speed;
      this.player.startSpeed = this.speed;
      this.player.velocityX = this.speed;
   }
}
