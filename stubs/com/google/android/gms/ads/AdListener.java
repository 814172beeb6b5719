// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, not served here): told
// by an ad of what happens to it; only the close is told here.
package com.google.android.gms.ads;

/**
 * Only the close callback exists here; the SDK's listener also reports loads, failures and opens.
 */
public abstract class AdListener {
	/** Called once a shown ad has been closed and the app is in front again. */
	public void onAdClosed () {
	}
}
