// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads, not served here): the size
// of a banner, in density-independent pixels.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Only BANNER exists and getWidthInPixels is not public, unlike the SDK's AdSize.
 */
public final class AdSize {
	/** the standard banner, 320 by 50 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize (int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidthInPixels (Context context) {
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels (Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
