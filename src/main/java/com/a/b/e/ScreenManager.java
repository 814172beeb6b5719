package com.a.b.e;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Manages a set of screens registered by identifier, swaps between them and
 * loads and unloads their asset entries. Each screen may have an overlay.
 */

public final class ScreenManager {
	/** Asset manager used to load and unload entries */
	public AssetManager assets;

	/** All screens that may be activated in this game. */
	public ObjectMap<Integer, ScreenState> statesById;

	/** Overlays to cover over main screens (optional) */
	public ObjectMap<Integer, OverlayScreen> overlaysById;
	/** Busy flag, false on creation */
	public boolean busy;

	/** The currently active screen */
	public ScreenLifecycle currentScreen;
	/** The current active state of screen */
	ScreenState currentState;

	/** An overlay's transition (optional) */
	public Transition currentTransition;

	/** The active overlay state */
	public OverlayScreen currentOverlay;

	/** The phase that the screen is in (see States class) */
	public int phase;

	/** Whether the entries in {@link #staticEntries} are loaded */
	public boolean staticAssetsLoaded;

	/** Create a container for managing multiple screens and overlays
	 *
	 * @param assets the asset manager used for screen entries */
	public ScreenManager(AssetManager assets) {
		this.assets = assets;

		this.statesById = new ObjectMap<Integer, ScreenState>(0);
		this.overlaysById = new ObjectMap<Integer, OverlayScreen>(0);

		this.busy = false;

		this.currentScreen = null;
		this.currentState = null;

		this.currentTransition = null;
		this.currentOverlay = null;

		// Also reset to READY on every swap.
		this.phase = States.READY;
	}

	/** States of the screen */
	public static final class States {
		protected States() {}

		public final static int READY = 1, SWAP_OUT = 2, SWAP_IN = 3,
				RUNNING = 4, DONE = 5;

		private static final int[] VALUES = {READY, SWAP_OUT, SWAP_IN, RUNNING, DONE};
	}

	/** The static entries that every screen needs, loaded with {@link #loadEntries(Array)}. */
	public Array<TypedKey> staticEntries = new Array<TypedKey>();

	private Array<ScreenLifecycle> screens = new Array<ScreenLifecycle>();

	private Array<ScreenState> states = new Array<ScreenState>();

	public int width, height;

	/**
	 * Swaps-in the screen registered under the identifier, releasing the
	 * current screen and unloading its entries first.
	 * @param identifier the int identifier of this screen
	 * @see ScreenState
	 */
	public final void swapScreen(final int identifier) {
		// Runs on the render thread in a later frame, so currentScreen is unchanged when this
		// returns; queued swaps run in call order.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// release the old screen and unload its entries
				if (currentScreen != null) {
					// The old state releases the screen before its entries are unloaded. Entries
					// shared with the next screen are unloaded too and must be loaded again.
					currentState.onLoaded(currentScreen);
					unloadEntries(currentScreen.getEntries());
				}

				// then take the new state and its screen
				currentState = statesById.get(identifier);
				// Neither show() nor loadEntries is called here.
				currentScreen = currentState.createScreen();

				// then loads an overlay - may be null
				currentOverlay = overlaysById.get(identifier);
				// getOverlay is asked again on every swap; with no overlay the transition stays
				// null.
				currentTransition = currentOverlay != null ? currentOverlay.getOverlay() : null;

				phase = States.READY;

				Gdx.app.debug(this.getClass().getName(), "Screen Swapped. Current heap use: Java=" +
						Gdx.app.getJavaHeap() + ", Native=" + Gdx.app.getNativeHeap());
			}
		});
	}

	/**
	 * Place a new or override an existing overlay for a screen identifier.
	 *
	 * @param overlay an overlay screen to be used for the provided screen
	 *                identifier value. NULL to remove it completely
	 */
	public final void setOverlay(int identifier, OverlayScreen overlay) {
		// Null removes the overlay. A key that is not found leaves the map unchanged.
		if (overlay != null) this.overlaysById.put(identifier, overlay);
		else this.overlaysById.remove(identifier);
	}

	/** Registers a screen state under the identifier, along with an optional overlay.
	 *
	 * @param state the state to use when the identifier is swapped in
	 * @param overlay An Optional overlay to apply
	 * @param identifier The int identifier of this screen
	 * */
	public final void register(int identifier, ScreenState state, OverlayScreen overlay) {
		// A null overlay leaves any overlay already set for this identifier in place; a repeated
		// identifier replaces the state.
		this.statesById.put(identifier, state);
		if (overlay != null) this.overlaysById.put(identifier, overlay);
	}

	/** Load every requested entry through the asset manager. */
	public final void loadEntries(Array<TypedKey> entries) {
		for (TypedKey entry : entries) {
			// AssetManager.load only queues; assets become available after update() or
			// finishLoading().
			this.assets.load(entry.name, entry.type, entry.params);
		}
	}

	/** Unload every entry from the asset manager. */
	public final void unloadEntries(TypedKey[] entries) {
		for (TypedKey entry : entries) {
			// Unloads by name only; AssetManager counts references, so each unload balances one
			// load.
			this.assets.unload(entry.name);
		}
	}

	/** Same as {@link #loadEntries(Array)} but for an array. */
	public final void loadEntriesFromArray(TypedKey[] entries) {
		for (TypedKey entry : entries) {
			this.assets.load(entry.name, entry.type, entry.params);
		}
	}
}
