package com.a.b.e;

/** Supplies and releases a screen.
 *
 * Used when you call {@link ScreenManager#swapScreen(int)}.
 *
 * @see ScreenManager */
public interface ScreenState {
	/** Frees what this state holds. */
	public void dispose();

	/** The method used to release a screen/ui when it is swapped out; an overlay gets its
	 * transition here once loading has finished. */
	public void onLoaded(ScreenLifecycle last);

	/** @return the screen, ready to deploy */
	public ScreenLifecycle createScreen();
}
