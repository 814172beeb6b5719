// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads, not served here): a
// full-screen ad whose load completes on the main looper; once loaded it can be shown once, stays
// open for a short while (the main looper's clock) and then closes, telling its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Nothing is drawn when shown, unlike the SDK's full-screen ad: onAdClosed simply follows
 * DISPLAY_MILLIS later, and no other listener callback ever fires.
 */
public final class InterstitialAd {
	static final String TAG = "Ads";
	/** how long a shown interstitial stays open, in milliseconds */
	static final long DISPLAY_MILLIS = 2000;

	private final Handler handler;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	private final Runnable close = new Runnable() {
		@Override
		public void run () {
			Log.i(TAG, "closing interstitial " + adUnitId);
			if (adListener != null) {
				adListener.onAdClosed();
			}
		}
	};

	public InterstitialAd (Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId (String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener (AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd (AdRequest request) {
		Log.i(TAG, "loading interstitial " + adUnitId + ", test devices " + request.testDevices);
		handler.post(new Runnable() {
			@Override
			public void run () {
				loaded = true;
				Log.i(TAG, "interstitial " + adUnitId + " loaded");
			}
		});
	}

	public boolean isLoaded () {
		return loaded;
	}

	public void show () {
		if (!loaded) {
			Log.w(TAG, "interstitial " + adUnitId + " is not loaded");
			return;
		}
		// A loaded ad is shown once; the next show needs a new load.
		loaded = false;
		Log.i(TAG, "showing interstitial " + adUnitId);
		handler.postDelayed(close, DISPLAY_MILLIS);
	}
}
