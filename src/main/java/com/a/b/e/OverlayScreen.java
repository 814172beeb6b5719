package com.a.b.e;

/** A screen state that also supplies a transition shown as an overlay
 * on its screen. */
public interface OverlayScreen extends ScreenState {
	/** @return the overlay transition for this screen */
	public Transition getOverlay();
}
