/*
 * Runs one play session. show builds the stage, skins, sprite pool, parallax background, HUD and
 * input chain, then calls restart, which creates a fresh Game and places sprites for the first 17
 * columns of 10 rows. render drives a mode machine through setMode: INITIALISING becomes
 * INTERSTITIAL, which shows an ad and moves to FADINGIN, which waits for the HUD fade before
 * RUNNING. Each running frame updates entities, scrolls, generates terrain ahead, recycles the
 * column that left view and checks achievements. After the player dies, 20 frames pass before
 * ENDED records the score. draw renders the parallax and HUD with the HUD camera and the world
 * with the scrolling camera.
 */
package com.a.a.game;

import com.game.core.AssetPaths;
import com.game.core.GameApp;
import com.game.core.GamePrefs;
import com.game.core.game.world.AchievementTracker;
import com.game.core.game.world.Cell2;
import com.game.core.game.world.Game;
import com.game.core.game.world.Player;
import com.game.core.game.world.TileGrid;
import com.game.core.game.world.Tutorial;
import com.game.core.game.world.Updatable;
import com.game.core.ui.AchievementDialog2;
import com.game.core.ui.GameHud;
import com.game.core.ui.GameOverDialog;
import com.game.core.ui.LoadingDialog;
import com.game.core.ui.MessageDialog2;
import com.game.core.ui.PauseDialog;
import com.game.core.ui.RateAppDialog;
import com.game.core.util.NetworkCheck;
import com.game.core.util.Viewport;
import com.game.common.audio.SoundPlayer;
import com.a.b.d.TiledScroller;
import com.game.engine.format.NumberFormatter;
import com.a.b.e.ScreenLifecycle;
import com.a.b.e.TypedKey;
import com.game.common.services.Leaderboards;
import com.game.engine.sprite.FrameSprite;
import com.game.engine.graphics.PooledSprite;
import com.a.b.g.ScaledSprite;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool;

/**
 * Consolidates the attached systems and handles screen transitions.
 * 
 */
public final class GameScreen implements ScreenLifecycle {

	public static final byte[] magicBytes = new byte[] { (byte) 0xff, 0x63,
			0x7c, 0x59 };

	public static enum GameState {
		INITIALISING, FADINGIN, PROPOSERATE, INTERSTITIAL, TUTORIAL, PAUSED, RESUMEPAUSED, RUNNING, ENDED,
	}

	private GameApp game;
	private AssetManager assets;
	private SoundPlayer music;

	public Stage stage;
	/**
	 * In the shown code this field is written only by setMode, and render and GameInputHandler
	 * read it.
	 */
	public GameState mode;

	private Game world;
	public GameHud hud;

	private Skin uiSkin;
	private Skin gameSkin;
	private GameInputHandler inputHandler;
	private Pool<PooledSprite> spritePool;
	private GamePrefs prefs;
	private Leaderboards leaderboards;

	private InputMultiplexer inputMultiplexer;
	/**
	 * This value is captured once in restart, so the "max" label keeps the best score from the
	 * start of the run even while the current distance passes it.
	 */
	private int bestScore;
	private boolean isDesktop = false;
	private boolean rageMode;

	private TiledScroller parallax;

	public GameScreen(GameApp game, AssetManager assets, SoundPlayer music,
			GamePrefs pref, Leaderboards leaderboard) {
		this.game = game;
		this.assets = assets;
		this.music = music;
		prefs = pref;
		leaderboards = leaderboard;

		// Android and iOS are the mobile types; every other type counts as desktop.
		Application.ApplicationType platform = Gdx.app.getType();
		if (platform == Application.ApplicationType.Android
				|| platform == Application.ApplicationType.iOS) {
			isDesktop = false;
		}
		else {
			isDesktop = true;
		}
	}

	@Override
	public void resize(final int width, final int height) {
		// centerCamera is false, so the camera keeps the x position that render derives from
		// scrollX.
		stage.getViewport().update(width, height, false);
	}

	public void setMode(GameState mode) {
		Gdx.app.debug(getClass().getName(), "Setting mode to: " + mode);
		// The mode is stored before the switch, so the nested setMode calls below overwrite it.
		// For example, INTERSTITIAL ends with mode FADINGIN, and RESUMEPAUSED ends with RUNNING.
		this.mode = mode;
		switch (mode) {
			case ENDED:
				music.stopMusic();
				// 50 world units make one metre, which is one grid column. For example, scrollX
				// 12345 gives 246 m.
				int distance = (int) (world.scrollX / 50.0f);
				boolean newHiScore = false;
				int topDistance = 0;
				// Rage runs keep their best under a separate key and leave newHiScore false, so they
				// never submit to the leaderboard.
				if (rageMode) {
					if (distance > prefs.getHiScoreRage()) {
						prefs.prefs.putInteger("hiScoreRage", distance);
						prefs.prefs.flush();
					}
					topDistance = prefs.getHiScoreRage();
				}
				else {
					// A new best is taken only when the distance is strictly greater. A run that
					// ties the cached score is not resubmitted.
					if (distance > prefs.getCachedScore()) {
						newHiScore = true;
						prefs.setCachedScore(distance);
					}
					topDistance = prefs.getCachedScore();
				}
				GameOverDialog.getInstance().showResult(hud, distance,
						topDistance, rageMode);
				// The score is submitted only for a new normal-mode best while leaderboards report
				// a connection. The loading dialog's postListener is handed to syncScores.
				if (newHiScore && NetworkCheck.isConnected(leaderboards.state)) {
					LoadingDialog.getInstance().showWithMessage(hud,
							"Submitting score...");
					leaderboards.syncScores(LoadingDialog.getInstance().postListener);
				}
				break;
			case FADINGIN:
				break;
			case INTERSTITIAL:
				game.ads.show();
				setMode(GameState.FADINGIN);
				break;
			case PAUSED:
				music.pauseMusic();
				PauseDialog.getInstance().showPauseMenu(this, hud);
				break;
			case PROPOSERATE:
				game.ratePromptShown = true;
				RateAppDialog.getInstance().showOn(hud,
						new RateAppDialog.RateCallback() {
							@Override
							public void onDone() {
								setMode(GameState.FADINGIN);
							}
						});
				break;
			case RESUMEPAUSED:
				setMode(GameState.RUNNING);
				break;
			case RUNNING:
				music.resumeMusic();
				break;
			case INITIALISING: {
				// load the intro and main tracks; the main track follows the intro
				final SoundPlayer player = music;
				// INITIALISING runs at the end of every restart, so the music is stopped and
				// rebuilt for each run. The main track loops and the intro does not.
				player.stopMusic();
				player.music = player.soundCache.get("game/music_main.mp3");
				player.musicPath = "game/music_main.mp3";
				player.music.setVolume(player.volume);
				player.music.setLooping(true);
				player.intro = player.soundCache.get("game/music_intro.mp3");
				player.introPath = "game/music_intro.mp3";
				player.intro.setVolume(player.volume);
				player.intro.setLooping(false);
				player.intro.setOnCompletionListener(new SoundPlayer.IntroCompletionListener(player));
				// When music is disabled, both tracks are loaded and configured, but nothing
				// plays.
				if (player.musicEnabled) {
					if (player.intro != null) {
						player.intro.play();
					} else {
						player.music.play();
					}
				}
				// A missing key counts as a first run. The flag is cleared and flushed before the
				// tutorial is created, so only the first session ever gets the tutorial.
				if (prefs.prefs.getBoolean("firstRun", true)) {
					prefs.prefs.putBoolean("firstRun", false);
					prefs.prefs.flush();
					// While tutorial is non-null, render steps the tutorial each RUNNING frame.
					world.tutorial = new Tutorial(world.screen, world);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public TypedKey<?>[] getEntries() {
		return AssetPaths.gameAssets;
	}

	@Override
	public void show() {
		Gdx.app.log(getClass().getName(), "GameScreen create.");
		// The rage setting is read once per show, so restart keeps the same mode until the screen
		// is shown again.
		rageMode = prefs.isRageEnabled();
		// StretchViewport stretches the fixed virtual size to fill whatever window size resize
		// passes in.
		stage = new Stage(new com.badlogic.gdx.utils.viewport.StretchViewport(
				Viewport.virtualWidth, Viewport.virtualHeight));
		uiSkin = assets.get("static/uiskin.json");
		gameSkin = new Skin((TextureAtlas) assets.get("game/gametextures.txt"));
		final TextureAtlas tiles = assets.get("game/tiles.txt");
		// The pool starts with capacity 150. Each new sprite gets every region of the tile atlas,
		// and setFrame later picks one by cell index.
		spritePool = new Pool<PooledSprite>(150) {
			@Override
			protected PooledSprite newObject() {
				return new PooledSprite(new FrameSprite(tiles.getRegions()));
			}
		};

		parallax = new TiledScroller(Viewport.getVirtualWidth(),
				Viewport.virtualHeight);
		ScaledSprite nearLayer = new ScaledSprite(gameSkin.getSprite("bg1a"));
		nearLayer.setPosition(0f, 0f);
		nearLayer.setOrigin(0f, 0f);
		nearLayer.setScale(2f);
		ScaledSprite farLayer = new ScaledSprite(gameSkin.getSprite("bg2a"));
		farLayer.setPosition(0f, 0f);
		farLayer.setOrigin(0f, 0f);
		farLayer.setScale(2f);
		// The far layer gets factor 0.25 and the near layer 0.4. Both layers are scaled 2x from a
		// bottom-left origin at 0,0.
		parallax.addTile(new TiledScroller.TileEntry(0.25f, farLayer));
		parallax.addTile(new TiledScroller.TileEntry(0.4f, nearLayer));

		hud = new GameHud(this, assets, music, gameSkin, rageMode, stage.getBatch());

		// world may not be set yet here; restart assigns inputHandler.world to the new Game before
		// any frame renders.
		inputHandler = new GameInputHandler(this, world);
		inputMultiplexer = new InputMultiplexer();
		// InputMultiplexer offers each event to its processors in order until one returns true.
		// Adding the HUD first lets its widgets take touches before they become jumps.
		inputMultiplexer.addProcessor(hud);
		inputMultiplexer.addProcessor(inputHandler);
		Gdx.input.setInputProcessor(inputMultiplexer);

		// The dialog singletons are bound to this screen and its skins, music and HUD before the
		// first restart.
		GameOverDialog.create(this, uiSkin, gameSkin, prefs, music, leaderboards);
		MessageDialog2.init(this, assets.get("static/uiskin.json"), music);
		AchievementDialog2.getInstance().stage = hud;
		restart();
	}

	public void restart() {
		// initialise entities
		prefs.prefs.putInteger("gamesPlayed", prefs.getGamesPlayed() + 1);
		// The games-played count goes up and is flushed on every restart, including the first one
		// from show.
		prefs.prefs.flush();
		// Clearing the stage removes the previous run's actors before the new world adds its tile
		// and player sprites.
		stage.clear();
		world = new Game(this, assets, music, leaderboards,
				spritePool);
		if (rageMode) {
			// In rage mode, speed starts at 360 world units per second, which is 7.2 m/s at 50
			// units per metre.
			world.setSpeed(360.0f);
			AchievementTracker tracker = world.tracker;
			tracker.rageMode = true;
			if (!tracker.achievements.isAchievementUnlocked("achievement_rage")) {
				tracker.achievements.unlockAchievement("achievement_rage");
			}
		}
		bestScore = rageMode ? prefs.getHiScoreRage() : prefs.getCachedScore();
		// The input handler is repointed so jumps and F10 act on the new world and not the
		// previous run's.
		inputHandler.world = world;

		// place sprites for the visible part of the grid
		TileGrid grid = world.grid;
		// Each cell is 50 units square, and row 0 is at the top. A cell's y is virtualHeight -
		// row*50 - 30, so row 0 sits at virtualHeight - 30 and row 9 at virtualHeight - 480.
		for (int column = 0; column < 17; column++) {
			for (int row = 0; row < 10; row++) {
				Cell2 cell = grid.cellAt(column, row);
				if (cell != null) {
					PooledSprite sprite = world.spritePool.obtain();
					sprite.setPosition(column * 50,
							Viewport.virtualHeight - row * 50 - 30.0f);
					sprite.setFrame(cell.index);
					cell.sprite = sprite;
					world.screen.stage.addActor(sprite);
				}
			}
		}
		// Resetting lastColumnX lets render recycle from column 0, matching the 17 columns placed
		// above.
		world.lastColumnX = 0.0f;
		for (Updatable entity : world.entities) {
			if (entity instanceof Player) {
				Player player = (Player) entity;
				TextureAtlas anim = world.assetManager.get("game/brokoanim.txt");
				PooledSprite sprite = new PooledSprite(new FrameSprite(anim.getRegions()));
				// The sprite starts 0.3 of its width left of posX, with posY flipped against the
				// virtual height.
				sprite.setPosition(player.posX - 0.3f * sprite.getWidth(),
						Viewport.virtualHeight - player.posY + 50.0f);
				player.sprite = sprite;
				// render plays this sound on the first RUNNING frame and then clears it.
				player.soundFile = "game/beginning.wav";
				world.screen.stage.addActor(sprite);
			}
		}
		setMode(GameState.INITIALISING);
	}

	@Override
	public void draw() {
		// The frame is cleared to white before anything is drawn.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		com.badlogic.gdx.graphics.g2d.Batch batch = stage.getBatch();
		Camera camera = stage.getViewport().getCamera();
		// render moved the camera, so it is updated here before its combined matrix is used.
		camera.update();

		// All three layers share one batch pass. The parallax and HUD use the HUD camera so they
		// stay fixed on screen, and the stage uses the scrolling camera. Draw order puts the
		// parallax behind the world and the HUD on top.
		batch.setProjectionMatrix(hud.getViewport().getCamera().combined);
		batch.begin();
		parallax.draw(batch, 1.0f);
		batch.setProjectionMatrix(camera.combined);
		stage.getRoot().draw(batch, 1.0f);
		batch.setProjectionMatrix(hud.getViewport().getCamera().combined);
		hud.getRoot().draw(batch, 1.0f);
		batch.end();
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The null checks and the nulling below make a second dispose call do nothing. uiSkin is
		// fetched from the AssetManager and is not disposed here.
		if (gameSkin != null) {
			gameSkin.dispose();
		}
		if (stage != null) {
			stage.dispose();
		}

		gameSkin = null;
		stage = null;
	}

	@Override
	public void render() {
		float dt = Gdx.graphics.getDeltaTime();

		// The HUD step is capped at 1/30 s, so a 0.2 s frame advances it by only about 0.033 s.
		// The world uses the uncapped dt.
		hud.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		// INITIALISING lasts exactly one frame.
		if (mode == GameState.INITIALISING) {
			setMode(GameState.INTERSTITIAL);
		} else if (mode == GameState.FADINGIN) {
			// FADINGIN holds until the HUD has cleared fadeOut.
			if (hud.fadeOut == null) {
				setMode(GameState.RUNNING);
			}
		} else if (mode == GameState.RUNNING) {
			Game game = world;
			if (game.tutorial != null) {
				Tutorial tc = game.tutorial;
				tc.elapsed += dt;

				if (tc.step == Tutorial.TutorialStep.SHOW_INTRO && tc.elapsed >= 0.1f) {
					// Switching to TUTORIAL takes effect from the next frame; the rest of this
					// frame still runs the RUNNING logic below.
					tc.screen.setMode(GameState.TUTORIAL);
					tc.setStep(Tutorial.TutorialStep.SHOW_JUMP_HINT);
					MessageDialog2.getInstance().showMessage(
							tc.screen.hud, "You're Broko Loco --\na natural born free runner."
							);
				} else if (tc.step == Tutorial.TutorialStep.SHOW_JUMP_HINT
						&& tc.elapsed >= 1f) {
					tc.screen.setMode(GameState.TUTORIAL);
					tc.setStep(Tutorial.TutorialStep.SHOW_FLIP_HINT);
					MessageDialog2.getInstance().showMessage(
							tc.screen.hud, "Tap screen to jump"
							);
				} else if (tc.step == Tutorial.TutorialStep.SHOW_FLIP_HINT
						&& tc.elapsed >= 1f) {
					tc.screen.setMode(GameState.TUTORIAL);
					tc.setStep(Tutorial.TutorialStep.DONE);
					MessageDialog2.getInstance().showMessage(
							tc.screen.hud, "Tap screen again when in air to front flip"
						);
				}
			}
			for (Updatable e : game.entities) {
				e.update(game, dt);
			}
			// While the player is alive, speed grows by 1 unit per second each second, which is
			// 0.02 m/s per second.
			if (game.player.state != Player.PlayerState.DEAD) {
				game.speed += 1.0f * dt;
				game.player.startSpeed = game.speed;
				float scrollSpeed = game.speed;
				// lead is the player's lead over the scroll position. Scrolling runs at 0.8x below
				// 255, 1x from 255 to 265, 2x above 265 and 4x above 280, which keeps the player
				// near a fixed screen offset.
				float lead = game.player.posX - game.scrollX;
				if (lead < 255f) {
					scrollSpeed *= 0.8f;
				} else if (lead > 280f) {
					scrollSpeed *= 4f;
				} else if (lead > 265f) {
					scrollSpeed *= 2f;
				}
				// For example, at speed 300 with a lead of 270, scrolling runs at 2x. At dt 1/60
				// that adds 10 units.
				game.scrollX += scrollSpeed * dt;
				// length counts whole columns scrolled. Terrain is generated once the 17 columns
				// from there reach columnCount: at scrollX 5000, length is 100, so generation runs
				// while columnCount is 117 or less.
				int length = (int) (game.scrollX / 50.0f);
				// generate more columns ahead of the visible area
				if (length + 17 >= game.grid.columnCount) {
					TileGrid grid = game.grid;
					// random(0, 1) returns the int 0 or 1, so the test passes half the time. A gap
					// never follows another gap.
					grid.lastWasGap = !grid.lastWasGap &&
							MathUtils.random(0, 1) < 0.3f;
					if (!grid.lastWasGap) {
						boolean ascend = MathUtils.random(0, 1) < 0.5f;
						int width = MathUtils.random(1, 10);
						// topRow is drawn from one to two rows above the previous ground, but not
						// above row 2, down to one row below it when ascending, or to row 9
						// otherwise. For example, groundRow 6, not after an ascent, ascending
						// gives random(4, 7). ascend may still be cleared on the next line.
						int topRow = MathUtils.random(Math.max(2, grid.groundRow - (grid.lastWasAscent ? 1 :
								2)), ascend ? Math.min(grid.groundRow + 1, 9) : 9);
						if (topRow - 5 > grid.score) {
							ascend = false;
						}
						for (int column = 0; column < width; column++) {
							// The top cell is type 0. For example, an ascending chunk at topRow
							// 7 also fills rows 0-2 and 8-9 with type 2.
							grid.setCell(grid.columnCount + column, topRow, 0);
							if (ascend) {
								for (int h2 = 0; h2 < topRow - 4; h2++) {
									grid.setCell(grid.columnCount + column, h2, 2);
								}
								for (int h2 = topRow + 1; h2 < 10; h2++) {
									grid.setCell(grid.columnCount + column, h2, 2);
								}
							}
						}
						grid.groundRow = topRow;
						grid.lastWasAscent = ascend;
						grid.columnCount += width;
						// score grows by the chunk width, loses any pending combo, and is then
						// capped at topRow - 5, which sets combo 1. For example, score 0, width 4,
						// topRow 7 gives 4, which is capped to 2 with combo 1. The next chunk,
						// width 3 and topRow 8, gives 5 - 1 = 4, which is capped to 3 with combo
						// 1.
						grid.score += width;
						if (grid.combo > 0) {
							grid.score -= grid.combo;
							grid.combo = 0;
						}
						if (topRow - 5 <= grid.score) {
							grid.score = topRow - 5;
							grid.combo = 1;
						}
					}
					else {
						// A gap skips columns without setting any cells. At speed 300 it skips
						// random(1, 9) columns.
						grid.columnCount += MathUtils.random(1, (int)(game.speed / 50.0f) + 3);
					}
				}

				// lastPlayerState holds the previous frame's state. stateChange is zeroed unless the
				// state changed, so the checks below fire only on a transition.
				int stateChange = game.player.state;
				if (stateChange == game.lastPlayerState) {
					stateChange = 0;
				}
				AchievementTracker at = game.tracker;
				// The reached flags limit each milestone to once per run. The
				// isAchievementUnlocked check avoids unlocking an achievement that is already
				// unlocked.
				float metresRun = game.scrollX / 50.0f;
				// check distance run based achievements
				if (metresRun >= 100f && !at.reached100m) {
					at.reached100m = true;
					if (!at.achievements.isAchievementUnlocked("achievement_100m")) {
						at.achievements.unlockAchievement("achievement_100m");
					}
				}
				if (metresRun >= 500f && !at.reached500m) {
					at.reached500m = true;
					if (!at.achievements.isAchievementUnlocked("achievement_500m")) {
						at.achievements.unlockAchievement("achievement_500m");
					}
					if (at.rageMode && !at.achievements.isAchievementUnlocked("achievement_rage500m")) {
						at.achievements.unlockAchievement("achievement_rage500m");
					}
				}
				if (metresRun >= 800f && !at.reached800m) {
					at.reached800m = true;
					if (!at.achievements.isAchievementUnlocked("achievement_800m")) {
						at.achievements.unlockAchievement("achievement_800m");
					}
				}
				if (metresRun >= 1000f && !at.reached1000m) {
					at.reached1000m = true;
					if (!at.achievements.isAchievementUnlocked("achievement_1000m")) {
						at.achievements.unlockAchievement("achievement_1000m");
					}
				}

				if (stateChange == Player.PlayerState.ROLLING && !at.rollAchieved) {
					at.rollAchieved = true;
					if (!at.achievements.isAchievementUnlocked("achievement_roll")) {
						at.achievements.unlockAchievement("achievement_roll");
					}
				}

				if (stateChange == Player.PlayerState.CATCHING && !at.wallClingAchieved) {
					at.wallClingAchieved = true;
					if (!at.achievements.isAchievementUnlocked("achievement_wallcling")) {
						at.achievements.unlockAchievement("achievement_wallcling");
					}
				}

				if ((stateChange == Player.PlayerState.RUNNING || stateChange == Player.PlayerState.ROLLING)
						&& (game.lastPlayerState == Player.PlayerState.JUMPING || game.lastPlayerState == Player.PlayerState.STANDING)) {
					// This branch runs on landing, when the state changes to running or rolling
					// from jumping or standing. 900 units is 18 metres.
					float distJumped = game.player.jumpDistance;
					Gdx.app.debug(at.getClass().getName(), "Landed jump: " + distJumped);
					if (!at.longJumpAchieved && distJumped >= 900.0f) {
						at.longJumpAchieved = true;
						if (!at.achievements.isAchievementUnlocked("achievement_longjump")) {
							at.achievements.unlockAchievement("achievement_longjump");
						}
					}
				}

				// This runs only while the player is alive, so after death lastPlayerState keeps
				// the last live state.
				game.lastPlayerState = game.player.state;
			}

			// The field is cleared before playing, so each sound request plays once. This runs
			// even after death, which lets the death sound play.
			String playingFile = game.player.soundFile;
			if (playingFile != null) {
				game.player.soundFile = null;
				game.soundPlayer.playSound(playingFile);
			}

			// recycle the column that scrolled out and show the next one
			if (game.scrollX >= game.lastColumnX + 50.0f) {
				// At most one column is recycled per frame. If scrollX jumps more than 50 units,
				// the following frames catch up.
				TileGrid grid = game.grid;
				int oldColumn = (int) (game.lastColumnX / 50.0f);
				int newColumn = oldColumn + 17;
				for (int row = 0; row < 10; row++) {
					Cell2 oldCell = grid.cellAt(oldColumn, row);
					if (oldCell != null) {
						// The grid stores cells in a ring 32 columns wide at row*32 + column%32,
						// so column 40, row 3 uses slot 104. Freeing the cell and nulling the slot
						// leaves it for column 72.
						Cell2 stored = grid.cells[row * 32 + oldColumn % 32];
						if (stored != null) {
							grid.cellPool.free(stored);
						}
						grid.cells[row * 32 + oldColumn % 32] = null;
						game.screen.stage.getRoot().removeActor(oldCell.sprite);
						game.spritePool.free(oldCell.sprite);
					}
					Cell2 newCell = grid.cellAt(newColumn, row);
					if (newCell != null) {
						PooledSprite sprite = game.spritePool.obtain();
						sprite.setPosition(newColumn * 50,
								Viewport.virtualHeight - row * 50 - 30.0f);
						sprite.setFrame(newCell.index);
						newCell.sprite = sprite;
						game.screen.stage.addActor(sprite);
						// Bringing the player to front after a bottom-row tile is added keeps new
						// tiles from drawing over the player.
						if (row == 9) {
							game.player.sprite.toFront();
						}
					}
				}
				GameHud gameHud = game.screen.hud;
				NumberFormatter formatter = NumberFormatter.getInstance();
				float metresPerSecond = game.speed / 50.0f;
				int wholeMetres = (int) metresPerSecond;
				// For example, speed 325 gives 6.5 m/s. The whole part is 6, and the fraction,
				// times 100 and truncated, gives 50 for the formatter.
				String speedText = wholeMetres + "." + formatter.format(
						(int) (float) ((metresPerSecond - wholeMetres) * Math.pow(10.0, 2.0)));
				gameHud.speedLabel.setText(speedText + " m/s");
				game.lastColumnX += 50.0f;
			}

			// start the countdown to the end of the run once the player died
			if (!game.gameOver && game.player.state == Player.PlayerState.DEAD) {
				// gameOver makes this branch run once. The countdown then spans 20 running frames.
				game.endCountdown = 20;
				game.gameOver = true;
			}
			if (game.endCountdown > 0) {
				game.endCountdown--;
				if (game.endCountdown == 0) {
					AchievementTracker achievements = game.tracker;
					float distanceRun = game.scrollX / 50.0f;
			        // The death type comes from the player's sound event. F10 in GameInputHandler
			        // sets FACEPLANT.
			        int deathType = game.player.soundEvent;
			        int jumps = game.player.jumpCount;
			        int flips = game.player.somersaultCount;
			        int rolls = game.player.rollCount;
			        int wallClings = game.player.catchCount;

			        // The run's totals are reported as incremental progress. An achievement is
			        // unlocked only when setAchievementProgress returns true.
			        if (distanceRun > 0.0f) {
			        	if (achievements.achievements.setAchievementProgress("achievement_total5000", (int) distanceRun)) {
			        		achievements.achievements.unlockAchievement("achievement_total5000");
			        	}
			        	if (achievements.achievements.setAchievementProgress("achievement_total10000", (int) distanceRun)) {
			        		achievements.achievements.unlockAchievement("achievement_total10000");
			        	}
			        }
			        if (jumps > 0) {
			        	if (achievements.achievements.setAchievementProgress("achievement_jumps100", jumps)) {
			        		achievements.achievements.unlockAchievement("achievement_jumps100");
			        	}
			        	if (achievements.achievements.setAchievementProgress("achievement_jumps500", jumps)) {
			        		achievements.achievements.unlockAchievement("achievement_jumps500");
			        	}
			        }
			        if (flips > 0) {
			        	if (achievements.achievements.setAchievementProgress("achievement_flip5", flips)) {
			        		achievements.achievements.unlockAchievement("achievement_flip5");
			        	}
			        	if (achievements.achievements.setAchievementProgress("achievement_flip200", flips)) {
			        		achievements.achievements.unlockAchievement("achievement_flip200");
			        	}
			        }
			        if (rolls > 0
			        		&& achievements.achievements.setAchievementProgress("achievement_roll20", rolls)) {
			        	achievements.achievements.unlockAchievement("achievement_roll20");
			        }
			        if (wallClings > 0
			        		&& achievements.achievements.setAchievementProgress("achievement_wallcling30", wallClings)) {
			        	achievements.achievements.unlockAchievement("achievement_wallcling30");
			        }
					if (deathType == Player.SoundEvent.FALL) {
						if (achievements.achievements.setAchievementProgress("achievement_falls10", 1)) {
							achievements.achievements.unlockAchievement("achievement_falls10");
						}
					} else if (deathType == Player.SoundEvent.CRASH) {
						if (achievements.achievements.setAchievementProgress("achievement_behind10", 1)) {
							achievements.achievements.unlockAchievement("achievement_behind10");
						}
					} else if (deathType == Player.SoundEvent.FACEPLANT) {
						if (achievements.achievements.setAchievementProgress("achievement_splat30", 1)) {
							achievements.achievements.unlockAchievement("achievement_splat30");
						}
					}
					game.screen.setMode(GameState.ENDED);
				}
			}
		}

		// The camera and background track world.scrollX on every frame, in every mode.
		float screenOffset = Viewport.virtualWidth / 2.0f;
		// This puts the camera centre half a virtual width right of scrollX, so the left edge of
		// the view is at scrollX. The background scrolls by the negated value.
		Camera camera = stage.getViewport().getCamera();
		camera.position.add(
				world.scrollX + screenOffset - camera.position.x,
				0	, 0);
		parallax.scrollTo(
				-world.scrollX);

		// The distance label uses the same 50-units-per-metre scale as the score saved in ENDED.
		int distance = (int) (world.scrollX / 50.0f);
		hud.distanceLabel.setText(distance + " m");
		hud.scoreLabel.setText("max " + bestScore + " m");
	}

	public void backToMenu() {
		game.screens.swapScreen(1);
	}
}
