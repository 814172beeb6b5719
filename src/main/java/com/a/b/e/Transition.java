package com.a.b.e;

/** A lifecycle that advances itself over multiple updates, used as an
 * overlay for a screen.
 * 
 * @see ScreenManager */
public interface Transition extends ScreenLifecycle {
	/** Updates itself -- pass the delta. */
	public void update(float delta);

	/** @return true if and only if this transition is complete */
	public boolean isFinished();
}
