/*
 * Replaces AndroidGraphics' GL 2.0 check when Robolectric loads the class, so the launcher's setup
 * gets past it.
 */
package com.game.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's GL device. Robolectric has no EGL, so libGDX's probe for OpenGL ES 2.0
 * would fail and AndroidApplication.initialize would throw; here the probe finds it, and the
 * launcher's onCreate runs whole. The game is then drawn by the LWJGL3 window (see GameWindow).
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	/**
	 * Always true, so initialize carries on as if the device has GLES 2.0.
	 */
	@Implementation
	protected boolean checkGL20 () {
		return true;
	}
}
