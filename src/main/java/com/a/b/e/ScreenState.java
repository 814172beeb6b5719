package com.a.b.e;

/** Supplies and releases a screen.
 *
 * Used when you call {@link ScreenManager#swapScreen(int)}.
 *
 * @see ScreenManager */
public interface ScreenState {
	/** Activates this state. */
	public void activate();

	/** The method used to release a screen/ui when it is swapped out. */
	public void release(ScreenLifecycle screen);

	/** @return the screen, ready to deploy */
	public ScreenLifecycle getScreen();
}
