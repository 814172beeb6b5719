/*
 * Holds static screen settings for a virtual 800x480 layout. getVirtualWidth scales virtualHeight
 * by the real screen's aspect ratio, and setRawHeight converts a raw pixel height into virtual
 * units.
 */
package com.game.core.util;

import com.badlogic.gdx.Gdx;

public final class Viewport {
	public static int virtualWidth;
	public static int virtualHeight;
	public static int scaledHeight;
	public static int rawHeight;
	/**
	 * Computed once at class load from the defaults; later changes to the virtual size do not
	 * update it.
	 */
	public static final float aspectRatio;
	public static boolean scalingEnabled;

	static {
		scaledHeight = 0;
		rawHeight = 0;
		scalingEnabled = true;
		virtualWidth = 800;
		virtualHeight = 480;
		aspectRatio = (float)virtualWidth / (float)virtualHeight;
	}

	public static int getVirtualWidth () {
		// Example: a 1920x1080 screen gives 1.777 * 480, truncated to 853.
		return (int)((float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight() * virtualHeight);
	}

	public static void setRawHeight (int height) {
		rawHeight = height;
		// Example: raw height 100 on a 1080-pixel screen gives 480 * 100 / 1080 = 44.4, truncated
		// to 44.
		scaledHeight = (int)((float)virtualHeight * rawHeight / Gdx.graphics.getHeight());
	}
}
