// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not served here): a banner
// view of its size whose load completes on the main looper, after which it shows a plain grey
// strip where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;

/**
 * A plain View that only turns grey once loaded, unlike the SDK's AdView, a ViewGroup that
 * displays the ad.
 */
public final class AdView extends View {
	private final Handler handler;
	private AdSize adSize;
	private String adUnitId;

	public AdView (Context context) {
		super(context);
		handler = new Handler(context.getMainLooper());
	}

	public void setAdSize (AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId (String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd (AdRequest request) {
		Log.i(InterstitialAd.TAG, "loading banner " + adUnitId + ", test devices " + request.testDevices);
		handler.post(new Runnable() {
			@Override
			public void run () {
				setBackgroundColor(Color.GRAY);
				Log.i(InterstitialAd.TAG, "banner " + adUnitId + " loaded");
			}
		});
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
	}
}
