/*
 * Starts the game as a libGDX application listener and drives screen switching itself by reading
 * and writing the ScreenManager's fields. create sets up keys, preferences, leaderboards, assets
 * and sound, then registers the menu as id 1 and the game as id 3 with their overlays and swaps to
 * the menu. render advances a per-frame loading state machine: the transition's own assets load at
 * once, static and screen assets load a step per frame while the transition draws, and when the
 * transition finishes the overlay's onLoaded runs and the screen takes over. resize and resume go
 * to the transition if one is active, otherwise to the screen.
 */
package com.game.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.utils.Array;
import com.game.core.achievements.AchievementList;
import com.game.core.ui.AboutDialog;
import com.game.core.ui.AchievementDialog;
import com.game.core.ui.AchievementDialog2;
import com.game.core.ui.FacebookLoginDialog;
import com.game.core.ui.LoadingDialog;
import com.game.core.ui.MessageDialog;
import com.game.core.ui.PauseDialog;
import com.game.core.ui.RateAppDialog;
import com.game.core.ui.ScoresDialog;
import com.game.core.ui.SettingsDialog;
import com.a.a.game.GameScreen;
import com.game.core.screens.LoadingScreen;
import com.game.core.screens2.MenuScreen;
import com.game.core.screens2.SplashScreen;
import com.game.core.util.KeyProvider;
import com.game.core.util.Viewport;
import com.game.common.ads.AdDisplayer;
import com.game.common.audio.SoundPlayer;
import com.a.b.e.BaseScreenAdapter;
import com.a.b.e.OverlayScreen;
import com.a.b.e.ScreenState;
import com.a.b.e.ScreenLifecycle;
import com.a.b.e.ScreenManager;
import com.a.b.e.Transition;
import com.a.b.e.TypedKey;
import com.game.common.services.Leaderboards;
import com.game.common.services.SocialClient;
import com.game.common.util.ImageCipher;
import com.game.framework.util.security.KeySource;

/** This is main entry point of the game. */
public final class GameApp implements ApplicationListener {
	private String sessionId;
	public boolean ratePromptShown = false;
	public ScreenManager screens;

	private String playerId;
	SocialClient platform;
	OverlayScreen loadingOverlay;
	AssetManager assets;
	Leaderboards leaderboards;
	GamePrefs prefs;
	public SoundPlayer soundPlayer;
	public AdDisplayer ads;
	private int bannerHeight = 0;


	/**
	 * bannerHeight is the ad banner's height in pixels, passed to Viewport.setRawHeight.
	 */
	public GameApp(String sessionId, String playerId, int bannerHeight, SocialClient client, AdDisplayer ads) {
		this.sessionId = sessionId;
		this.playerId = playerId;
		this.bannerHeight = bannerHeight;
		platform = client;
		this.ads = ads;
	}

	@Override public void create () {
		Gdx.input.setCatchBackKey(true);
		Gdx.app.setLogLevel(Application.LOG_ERROR);

		final KeyProvider keyProvider = new KeyProvider();
		// KeySource must be in place before GamePrefs encrypts or decrypts a cached score.
		KeySource.instance = new KeySource(keyProvider);
		Viewport.setRawHeight(bannerHeight);
		prefs = new GamePrefs(playerId);
		// prefs is created first because it serves as both stores of the leaderboards.
		leaderboards = new Leaderboards(platform, prefs, prefs, AchievementList.getInstance());
		if (platform != null) {
			platform.resume();
		}
		// The screen manager and the sound player share this one AssetManager, so sounds come from
		// whatever the screens have loaded.
		assets = new AssetManager();
		screens = new ScreenManager(assets);
		soundPlayer = new SoundPlayer(assets);
		// Both flags are read once here from the stored settings, which default to on when nothing
		// is stored.
		soundPlayer.soundEnabled = prefs.isSoundsEnabled();
		soundPlayer.setMusicEnabled(prefs.isMusicEnabled());

		/* The loading screen shown over the game screen; it is created once and kept until disposed. */
		loadingOverlay = new OverlayScreen() {
			private Transition transition;

			@Override public void dispose () {
				if (transition != null) transition.dispose();
			}
			// Nothing to do: this loading screen is reused for later swaps, unlike the splash,
			// which is disposed in its own onLoaded.
			@Override public void onLoaded (ScreenLifecycle last) {}

			@Override public Transition getOverlay () {
				// Built on first request and reused afterwards, so it is freed only through this
				// overlay's dispose; each request passes zero progress before it is handed out
				// again.
				if (transition == null) transition = new LoadingScreen(GameApp.this, assets);
				transition.update(0.0F);
				return transition;
			}
			@Override public ScreenLifecycle createScreen () {return getOverlay();}
		};

		/* The splash screen shown over the first screen; once loaded it sets up the dialogs. */
		OverlayScreen splashOverlay = new OverlayScreen() {
			@Override public void dispose () {}

			// Runs from render's DONE branch after the splash transition finishes. By then the
			// static entries are loaded, which is why every dialog below can fetch the skin.
			@Override public void onLoaded (ScreenLifecycle last) {
				// From now on, swapping to either screen shows the shared loading screen instead
				// of the splash.
				screens.setOverlay(1, loadingOverlay);
				screens.setOverlay(3, loadingOverlay);

				AchievementDialog2.create(assets.get("static/uiskin.json"), soundPlayer, leaderboards);
				leaderboards.publishCallback = AchievementDialog2.getInstance();
				leaderboards.userListener = AchievementDialog2.getInstance();
				ImageCipher.register(leaderboards.imageCache);
				// The stored flag is read before the state becomes SIGNING_IN and decides whether
				// the social client signs in by itself.
				final boolean signIn = leaderboards.isSignedIn();
				leaderboards.state = Leaderboards.State.SIGNING_IN;
				leaderboards.social.setAutoSignIn(signIn);

				SettingsDialog.create(assets.get("static/uiskin.json"), prefs, platform, soundPlayer);

				FacebookLoginDialog.create(assets.get("static/uiskin.json"), prefs, soundPlayer, leaderboards);

				AboutDialog.create(assets.get("static/uiskin.json"), soundPlayer, leaderboards);

				MessageDialog.create(assets.get("static/uiskin.json"), soundPlayer);

				LoadingDialog.create(assets.get("static/uiskin.json"), soundPlayer);

				ScoresDialog.create(assets.get("static/uiskin.json"), soundPlayer, platform.getBackend(), leaderboards);

				AchievementDialog.create(assets.get("static/uiskin.json"), soundPlayer, platform.getBackend(), leaderboards);

				// The rate dialog is created only when the backend has a store link.
				if(leaderboards.backend.getStoreLink() != null) RateAppDialog.create(assets.get("static/uiskin.json"), prefs, soundPlayer, platform.getBackend());

				PauseDialog.create(assets.get("static/uiskin.json"), prefs, soundPlayer, leaderboards);

				// last is the SplashScreen that just finished; getOverlay builds a new one on each
				// call, so this one is not reused.
				last.dispose();
			}

			@Override public Transition getOverlay () {
				return new SplashScreen(GameApp.this, assets, prefs);
			}
			@Override public ScreenLifecycle createScreen () {return getOverlay();}
		};

		ScreenManager manager = this.screens;
		TypedKey[] uiAssets = AssetPaths.uiAssets;
		// A fresh manager may have no static list yet. Clearing staticAssetsLoaded makes the first
		// swap load these entries before the screen's own.
		if (manager.staticEntries == null) {
			manager.staticEntries = new Array<>(uiAssets.length);
		}
		manager.staticEntries.addAll(uiAssets);
		manager.staticAssetsLoaded = false;

		// Screen 1 starts with the splash overlay. Its onLoaded replaces that overlay with
		// loadingOverlay.
		screens.register(1, new BaseScreenAdapter() {
			@Override public ScreenLifecycle createScreen () {
				return new MenuScreen(GameApp.this, assets, prefs, leaderboards);
			}
		}, splashOverlay);
		// The game screen is built anew by createScreen and shows the loading overlay while its
		// assets load.
		screens.register(3, new BaseScreenAdapter() {
			@Override public ScreenLifecycle createScreen () {
				return new GameScreen(GameApp.this, assets, soundPlayer, prefs, leaderboards);
			}
		}, loadingOverlay);
		// The swap sets the phase to READY; the following frames of render do the loading.
		screens.swapScreen(1);
	}

	@Override public void resize (int width, int height) {
		ScreenManager manager = this.screens;
		// Stored so render can size screens and transitions shown later.
		manager.width = width;
		manager.height = height;
		if (manager.currentTransition != null) {
			manager.currentTransition.resize(width, height);
		} else if (manager.currentScreen != null) {
			manager.currentScreen.resize(width, height);
		}
	}

	/* Steps the screen switch: the transition's assets first, then the static and screen assets,
	 * then the transition runs until done and hands over to the screen. */
	@Override public void render () {
		ScreenManager manager = this.screens;
		if (manager.currentScreen != null) {
			// States advance READY (set by the swap), then SWAP_OUT (only while static assets are
			// not loaded), then SWAP_IN, DONE and RUNNING. There is one step per frame, so the
			// transition keeps drawing while assets load.
			if (manager.phase != ScreenManager.States.RUNNING) {
				if (manager.phase == ScreenManager.States.READY) {
					if (manager.currentTransition != null) {
						// The transition's own assets are loaded at once with finishLoading so it
						// can draw in this same frame.
						manager.loadEntriesFromArray(manager.currentTransition.getEntries());
						manager.assets.finishLoading();
						manager.currentTransition.show();
						manager.currentTransition.resize(manager.width, manager.height);
						// Static assets are queued only on the first swap; later swaps go straight
						// to the screen's entries.
						if (!manager.staticAssetsLoaded) {
							manager.loadEntries(manager.staticEntries);
							manager.phase = ScreenManager.States.SWAP_OUT;
						} else {
							manager.loadEntriesFromArray(manager.currentScreen.getEntries());
							manager.phase = ScreenManager.States.SWAP_IN;
						}
						// The first frame of the transition is drawn right away with the current
						// loading progress.
						manager.currentTransition.update(manager.assets.getProgress());
						manager.currentTransition.render();
						manager.currentTransition.draw();
					} else {
						// Without a transition, everything loads at once in this frame and the
						// screen goes straight to RUNNING.
						if (!manager.staticAssetsLoaded) {
							manager.loadEntries(manager.staticEntries);
							manager.staticAssetsLoaded = true;
						}
						manager.loadEntriesFromArray(manager.currentScreen.getEntries());
						manager.assets.finishLoading();
						manager.phase = ScreenManager.States.RUNNING;
						manager.currentScreen.show();
						manager.currentScreen.resize(manager.width, manager.height);
					}
				} else if (manager.phase == ScreenManager.States.SWAP_OUT) {
					// assets.update() returns true once the queue is empty; until then each frame
					// draws the transition with the progress between 0 and 1.
					if (!manager.assets.update()) {
						manager.currentTransition.update(manager.assets.getProgress());
						manager.currentTransition.render();
						manager.currentTransition.draw();
					} else {
						manager.staticAssetsLoaded = true;
						// Static loading is done, so the screen's own entries are queued next.
						manager.loadEntriesFromArray(manager.currentScreen.getEntries());
						manager.phase = ScreenManager.States.SWAP_IN;
					}
				} else if (manager.phase == ScreenManager.States.SWAP_IN) {
					if (!manager.assets.update()) {
						manager.currentTransition.update(manager.assets.getProgress());
						manager.currentTransition.render();
						manager.currentTransition.draw();
					} else {
						manager.phase = ScreenManager.States.DONE;
					}
				} else if (manager.phase == ScreenManager.States.DONE) {
					// Assets are ready, but the transition keeps drawing until it reports that it
					// is finished.
					manager.currentTransition.render();
					manager.currentTransition.draw();
					if (manager.currentTransition.isFinished()) {
						manager.phase = ScreenManager.States.RUNNING;
						// onLoaded must run while currentTransition is still set, because it is
						// handed that transition (the splash disposes it). Only the transition's
						// own entries are unloaded; static and screen assets stay.
						manager.currentOverlay.onLoaded(manager.currentTransition);
						manager.unloadEntries(manager.currentTransition.getEntries());
						manager.currentTransition = null;
						manager.currentOverlay = null;
						manager.currentScreen.show();
						manager.currentScreen.resize(manager.width, manager.height);
					}
				}
			} else {
				// In RUNNING the screen renders and then draws each frame.
				manager.currentScreen.render();
				manager.currentScreen.draw();
			}
		}
	}

	@Override public void pause () {
		// Nothing to do: the screens have no pause step, and resume takes the input back.
	}

	@Override public void resume () {
		Gdx.app.debug(getClass().getName(), "Resuming app");
		// As at start-up, the platform is told whenever the app resumes.
		if (this.platform != null) this.platform.resume();
		ScreenManager manager = this.screens;
		// Only one of the transition and the screen is resumed, matching resize.
		if (manager.currentTransition != null) {
			manager.currentTransition.resume();
		} else if (manager.currentScreen != null) {
			manager.currentScreen.resume();
		}
	}

	/**
	 * Frees resources in this order: static entries unloaded by name, then the current screen and
	 * transition, every registered state and overlay (the loading overlay frees its loading
	 * screen), and finally the AssetManager itself.
	 */
	@Override public void dispose () {
		ScreenManager manager = this.screens;
		for (TypedKey key : manager.staticEntries) {
			manager.assets.unload(key.name);
		}
		if (manager.currentScreen != null) {
			manager.currentScreen.dispose();
		}
		if (manager.currentTransition != null) {
			manager.currentTransition.dispose();
		}
		for (ScreenState entry : manager.statesById.values()) {
			entry.dispose();
		}
		for (OverlayScreen overlay : manager.overlaysById.values()) {
			overlay.dispose();
		}
		assets.dispose();
	}
}
