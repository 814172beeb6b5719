package com.a.b.e;

/** A lifecycle that advances itself over multiple updates, used as an
 * overlay for a screen.
 * 
 * @see ScreenManager */
public interface Transition extends ScreenLifecycle {
	/** Updates itself with the loading progress, from 0 to 1. */
	public void update(float progress);

	/** @return true if and only if this transition is complete */
	public boolean isFinished();
}
