/*
 * Simulates the runner one tick at a time: gravity, death checks, easing horizontal speed toward a
 * target, and turning a pending jump press into a ground jump, a hop off a caught ledge or a
 * mid-air somersault. It then probes the tile grid around its body to push out of walls, ceilings
 * and floors before integrating position, picking an animation frame and placing the sprite. Y
 * grows downward, and probes map to grid rows by (y - 30) / 50. Game writes startSpeed, velocityX
 * and jumpPressed; sprite must be assigned before the first update.
 */
package com.game.core.game.world;

import com.game.core.AssetPaths;
import com.game.core.util.Viewport;
import com.game.engine.graphics.PooledSprite;

public final class Player implements Updatable {
   public float posX = 260.0F;
   public float posY = 400.0F;
   public float velocityX;
   public float velocityY;
   /**
    * Horizontal distance covered by the last jump, measured from jumpStartX when the player lands
    * on a floor.
    */
   public float jumpDistance = 0.0F;
   public int state;
   public int soundEvent;
   public String soundFile;
   public int jumpCount;
   public int somersaultCount;
   public int rollCount;
   public int catchCount;
   /**
    * posX where the current jump began; reset on each jump and when running off a ledge.
    */
   private float jumpStartX = 260.0F;
   /**
    * Animation clock counted at 60 per second; reset on state changes and capped per state in the
    * frame selection.
    */
   private float stateTime;
   /**
    * Picks the target speed: FAST doubles startSpeed, SLOW takes 80 percent, NORMAL keeps it.
    */
   private int speedMode;
   public float startSpeed;
   /**
    * Set by Game.requestJump and cleared after one tick, whether or not the press had any effect.
    */
   boolean jumpPressed;
   /**
    * Seconds after a ground jump during which a second press cannot start a somersault.
    */
   private float slideTimer;
   /**
    * Seconds left in a somersault; when it runs out the state becomes STANDING.
    */
   private float somersaultTimer;
   private Player.CollisionMap collision;
   public PooledSprite sprite;
   // Collision probe offsets, scaled by the player's width and height.
   static final float[] PROBE_X = new float[]{-0.15F, 0.2F, -0.5F, -0.5F, -0.5F, 0.5F, 0.5F, 0.5F, -0.15F, 0.2F};
   /**
    * Probes 0 and 1 sit at head height, 2 to 4 down the left edge, 5 to 7 down the right edge from
    * top to near the feet, and 8 and 9 at the feet.
    */
   static final float[] PROBE_Y = new float[]{-1.0F, -1.0F, -1.0F, -0.8F, -0.2F, -1.0F, -0.8F, -0.2F, 0.0F, 0.0F};


   public Player() {
      this.state = Player.PlayerState.STANDING;
      this.speedMode = Player.SpeedMode.FAST;
      this.soundEvent = 0;
      this.jumpPressed = false;
      this.slideTimer = 0.0F;
      this.somersaultTimer = 0.0F;
      this.jumpCount = 0;
      this.somersaultCount = 0;
      this.rollCount = 0;
      this.catchCount = 0;
   }

   @Override
   public final void update(Game game, float delta) {
      // Bound lazily to the game's grid because the constructor has no Game to read it from.
      if(this.collision == null) {
         this.collision = new Player.CollisionMap(game.grid);
      }

      // Somersaults skip gravity; together with zeroing velocityY when one starts, the player
      // holds height for the 0.33 s spin.
      if(this.state != Player.PlayerState.SOMERSAULTING) {
         this.velocityY += 860.0F * delta;
      }

      // Dropping more than 45 behind game.scrollX kills; the DEAD guards let the first cause keep
      // its sound.
      if(this.state != Player.PlayerState.DEAD && this.posX < game.scrollX - 45.0F) {
         this.state = Player.PlayerState.DEAD;
         this.soundEvent = Player.SoundEvent.CRASH;
         this.soundFile = "game/faceplant.wav";
      }

      // posY past 553 lies below the last tile row, which ends at 530, so this counts as a fall.
      if(this.state != Player.PlayerState.DEAD && this.posY > 553.0F) {
         this.state = Player.PlayerState.DEAD;
         this.soundEvent = Player.SoundEvent.FALL;
         this.soundFile = "game/fall.wav";
      }

      // Example: startSpeed 180 gives 360 in FAST mode and 144 in SLOW.
      float targetSpeed = this.startSpeed;
      if(this.speedMode == Player.SpeedMode.SLOW) {
         targetSpeed = this.startSpeed * 0.8F;
      } else if(this.speedMode == Player.SpeedMode.FAST) {
         targetSpeed = this.startSpeed * 2.0F;
      }

      if(this.state != Player.PlayerState.DEAD) {
         if(this.state != Player.PlayerState.CATCHING) {
            float difference = Math.abs(this.velocityX - targetSpeed);
            // Speed eases toward the target at 200 per second squared while RUNNING or LANDING and
            // 100 otherwise, snapping once within one step so it never overshoots; at delta 1/60 a
            // runner gains about 3.3 per tick.
            float acceleration = this.state == Player.PlayerState.RUNNING?200.0F: (this.state == Player.PlayerState.LANDING?200.0F:100.0F);
            if(difference < acceleration * delta) {
               this.velocityX = targetSpeed;
            } else if(this.velocityX < targetSpeed) {
               this.velocityX += acceleration * delta;
            } else {
               this.velocityX -= acceleration * delta;
            }
         }

         if(this.jumpPressed) {
            // Ground jumps need RUNNING, or a roll that has played 10 animation frames; other
            // states fall through to the ledge hop or somersault checks, and STANDING, set on
            // leaving a ledge or ending a somersault, gets neither.
            if(this.state != Player.PlayerState.RUNNING && (this.state != Player.PlayerState.ROLLING || !(this.stateTime >= 10.0F))) {
               if(this.state == Player.PlayerState.CATCHING) {
                  // Hopping off a caught ledge pushes up and back; LANDING then gets the faster
                  // 200 easing to regain speed.
                  this.velocityY -= 450.0F;
                  this.velocityX -= 150.0F;
                  this.state = Player.PlayerState.LANDING;
                  this.jumpStartX = this.posX;
                  ++this.jumpCount;
                  this.stateTime = 0.0F;
                  this.soundFile = AssetPaths.randomJumpSound();
               } else if((this.state == Player.PlayerState.JUMPING || this.state == Player.PlayerState.LANDING) && this.slideTimer <= 0.0F) {
                  // Zero vertical speed plus the 180 boost turns the jump into a level forward
                  // dash.
                  this.velocityY = 0.0F;
                  this.velocityX += 180.0F;
                  this.state = Player.PlayerState.SOMERSAULTING;
                  ++this.somersaultCount;
                  this.somersaultTimer = 0.33F;
                  this.stateTime = 0.0F;
                  this.soundFile = "game/somersault.wav";
               }
            } else {
               // An upward impulse of 450 against gravity of 860 peaks after about 0.52 s.
               this.velocityY -= 450.0F;
               this.state = Player.PlayerState.JUMPING;
               this.jumpStartX = this.posX;
               ++this.jumpCount;
               this.slideTimer = 0.15F;
               this.stateTime = 0.0F;
               this.soundFile = AssetPaths.randomJumpSound();
            }

            this.jumpPressed = false;
         }

         if(this.slideTimer > 0.0F) {
            this.slideTimer -= delta;
         }

         if(this.somersaultTimer > 0.0F) {
            this.somersaultTimer -= delta;
            if(this.somersaultTimer <= 0.0F && this.state == Player.PlayerState.SOMERSAULTING) {
               this.state = Player.PlayerState.STANDING;
               // Clamps only downward, so the somersault boost is dropped when it ends while a
               // slower speed is left to ease back up.
               if(this.velocityX > targetSpeed) {
                  this.velocityX = targetSpeed;
               }
            }
         }

         // A catching player is frozen on the ledge, so collision is resolved only while moving.
         if(this.state != Player.PlayerState.CATCHING) {
            Player.CollisionMap map = this.collision;
            float x = this.posX;
            float y = this.posY;
            int probe = 0;

            while(true) {
               if(probe < PROBE_X.length) {
                  // Example: posX 260 with probe 5 gives (260 + 45) / 50, column 6; cellAt returns
                  // null outside rows 0 to 9, which counts as open.
                  int column = (int)((x + PROBE_X[probe] * 90.0F) / 50.0F);
                  if(map.grid.cellAt(column, (int)((y + PROBE_Y[probe] * 83.0F - 30.0F) / 50.0F)) != null) {
                     map.blocked[probe] = true;
                  } else {
                     map.blocked[probe] = false;
                  }

                  ++probe;
                  continue;
               }

               // A blocked right side snaps the right edge (posX + 45) back to a cell boundary:
               // posX 260 gives 305 % 50 = 5, so posX becomes 255.
               if(map.blocked[6] || map.blocked[7]) {
                  this.posX -= (this.posX + 45.0F) % 50.0F;
                  this.velocityX = 0.0F;
               }

               // If the top-right probe is also solid the wall is taller than the player and it is
               // a faceplant; otherwise a falling player grabs the ledge.
               if(map.blocked[6]) {
                  if(map.blocked[5]) {
                     this.state = Player.PlayerState.DEAD;
                     this.soundEvent = Player.SoundEvent.FACEPLANT;
                     this.soundFile = "game/faceplant.wav";
                  } else if(this.velocityY > 0.0F) {
                     this.velocityY = 0.0F;
                     if(this.state != Player.PlayerState.DEAD) {
                        this.state = Player.PlayerState.CATCHING;
                        ++this.catchCount;
                        this.soundFile = "game/catland.wav";
                     }
                  }
               }

               // A head bump pushes posY down to the next row boundary: posY 412 gives 382 % 50 =
               // 32, adding 18 to reach 430, and cancels upward speed.
               if(map.blocked[0] || map.blocked[1]) {
                  this.posY += 50.0F - (this.posY - 30.0F) % 50.0F;
                  if(this.velocityY < 0.0F) {
                     this.velocityY = 0.0F;
                  }
               }

               // No floor under either foot: running turns into STANDING and the jump origin moves
               // here.
               if(!map.blocked[8] && !map.blocked[9]) {
                  if(this.state == Player.PlayerState.RUNNING) {
                     this.state = Player.PlayerState.STANDING;
                     this.jumpStartX = this.posX;
                  }
                  break;
               }

               // Feet inside a tile lift posY to the row boundary: posY 437 loses 407 % 50 = 7 and
               // lands at 430.
               this.posY -= (this.posY - 30.0F) % 50.0F;
               if(this.velocityY > 0.0F) {
                  if(this.state == Player.PlayerState.JUMPING || this.state == Player.PlayerState.LANDING || this.state == Player.PlayerState.SOMERSAULTING || this.state == Player.PlayerState.STANDING) {
                     // Landing at 600 or more downward speed starts a roll instead of a run; both
                     // record jumpDistance.
                     if(this.velocityY >= 600.0F) {
                        this.jumpDistance = this.posX - this.jumpStartX;
                        this.state = Player.PlayerState.ROLLING;
                        ++this.rollCount;
                        this.stateTime = 0.0F;
                        this.soundFile = "game/roll.wav";
                     } else {
                        this.jumpDistance = this.posX - this.jumpStartX;
                        this.state = Player.PlayerState.RUNNING;
                     }
                  }

                  this.velocityY = 0.0F;
               }
               break;
            }
         } else if(this.state == Player.PlayerState.CATCHING) {
            // Holds the ledge in place until a jump press.
            this.velocityX = 0.0F;
            this.velocityY = 0.0F;
         }
      }

      // Integration comes after collision, so this tick's snaps and zeroed velocities take effect
      // at once.
      this.posX += this.velocityX * delta;
      this.posY += this.velocityY * delta;
      int frame = 0;
      if(this.state == Player.PlayerState.RUNNING) {
         // Run frames 0 to 12 advance every 25 units travelled, so the cycle follows distance
         // rather than time.
         frame = (int)(this.posX / 25.0F) % 13;
      } else if(this.state == Player.PlayerState.JUMPING) {
         this.stateTime = Math.min(this.stateTime + 60.0F * delta, 25.0F);
         // Capping stateTime at 25 keeps airborne frames within 14 to 19.
         frame = (int)(14.0F + this.stateTime / 5.0F);
      } else if(this.state == Player.PlayerState.LANDING) {
         this.stateTime = Math.min(this.stateTime + 60.0F * delta, 25.0F);
         frame = (int)(14.0F + this.stateTime / 5.0F);
      } else if(this.state == Player.PlayerState.SOMERSAULTING) {
         this.stateTime = Math.min(this.stateTime + 60.0F * delta, 15.0F);
         // The cap of 15 gives somersault frames 22 to 25.
         frame = (int)(22.0F + this.stateTime / 5.0F);
      } else if(this.state == Player.PlayerState.ROLLING) {
         this.stateTime += 60.0F * delta;
         // A roll lasts 20 animation frames, a third of a second, before running resumes.
         if(this.stateTime >= 20.0F) {
            this.state = Player.PlayerState.RUNNING;
            this.stateTime = 0.0F;
         } else {
            frame = (int)(22.0F + this.stateTime / 5.0F);
         }
      } else if(this.state == Player.PlayerState.CATCHING) {
         frame = 20;
      } else if(this.state == Player.PlayerState.STANDING) {
         frame = 19;
      } else if(this.state == Player.PlayerState.DEAD) {
         frame = 21;
      }

        this.sprite.setFrame(frame);
        // Flips to screen coordinates where y grows upward; rolls are drawn 10 lower.
        float spriteY = Viewport.virtualHeight - this.posY + 50.0F;
        if(this.state == Player.PlayerState.ROLLING) {
          spriteY -= 10.0F;
       }

       // Anchors the sprite so posX lies 30 percent into its width.
       this.sprite.setPosition(this.posX - this.sprite.getWidth() * 0.3F, spriteY);
   }

   /**
    * Integer state codes compared with == throughout update.
    */
   public static final class PlayerState {
      public static final int RUNNING = 1;
      public static final int JUMPING = 2;
      public static final int DEAD = 3;
      public static final int CATCHING = 4;
      public static final int LANDING = 5;
      public static final int STANDING = 6;
      public static final int SOMERSAULTING = 7;
      public static final int ROLLING = 8;

      protected PlayerState() {
      }
   }

   public static final class SpeedMode {
      public static final int FAST = 1;
      public static final int NORMAL = 2;
      public static final int SLOW = 3;

      protected SpeedMode() {
      }
   }

   /**
    * Codes stored in soundEvent: FALL for dropping out of the grid, FACEPLANT for a tall wall,
    * CRASH for lagging behind the scroll.
    */
   public static final class SoundEvent {
      public static final int FALL = 1;
      public static final int FACEPLANT = 2;
      public static final int CRASH = 3;

      protected SoundEvent() {
      }
   }

   /**
    * Scratch space holding one blocked flag per probe, rewritten on each update before any flag is
    * read.
    */
   public final class CollisionMap {
      boolean[] blocked = new boolean[ PROBE_X.length];
      TileGrid grid;

      public CollisionMap(TileGrid grid) {
         this.grid = grid;
      }
   }
}
