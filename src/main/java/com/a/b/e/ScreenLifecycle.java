package com.a.b.e;

/** Lifecycle of a screen managed by the ScreenManager.
 *
 * @see ScreenManager */
public interface ScreenLifecycle {
	/** Called when this UI is resized */
	public void resize(int width, int height);

	/** For all resources that a screen plans to use.
	 * @return a list of references which contain names and types of assets;
	 *         these are unloaded when the screen is swapped out. */
	public TypedKey[] getEntries();

	/** Called when the screen is shown. */
	public void show();

	/** Called once a frame to advance the screen. */
	public void render();

	/** Called once a frame, after render, to draw the screen. */
	public void draw();

	/** Called when the game returns from the background. */
	public void resume();

	/** Implement to free up resources. */
	public void dispose();
}
