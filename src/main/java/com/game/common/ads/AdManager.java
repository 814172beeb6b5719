/*
 * Drives a banner AdView and an optional interstitial ad for an Android activity. loadAds builds
 * ad requests that mark the emulator and each comma-separated id in testDeviceIds as test devices,
 * then loads the banner if one was assigned and the interstitial if one was created. All visible
 * changes go through the handler by message code: 0 hides the banner, 1 shows it, 2 shows the
 * interstitial if it is loaded, and 3 reloads it with the stored request. The interstitial's close
 * listener sends 3, so every closed interstitial starts a new load.
 */
package com.game.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.StringTokenizer;

public final class AdManager implements AdDisplayer{
		private Activity activity;
		private String testDeviceIds;
		/**
		 * Assigned from outside; loadAds and messages 0 and 1 skip the banner while this is null.
		 */
		public AdView bannerView;
		/**
		 * Null when the constructor got no unit id, in which case every interstitial path is
		 * skipped.
		 */
		InterstitialAd interstitial;
		com.google.android.gms.ads.AdRequest interstitialRequest;

		/**
		 * A null interstitialUnitId disables the interstitial; testDeviceIds is tokenized on
		 * commas in loadAds.
		 */
		public AdManager (Activity activity,  String interstitialUnitId, String testDeviceIds) {
			this.activity = activity;
			this.testDeviceIds = testDeviceIds;

			if (interstitialUnitId != null) {
				interstitial = new InterstitialAd(this.activity);
				interstitial.setAdUnitId(interstitialUnitId);
			}
		}

		@Override
		public final void show () {
			Gdx.app.debug(getClass().getName(), "Requesting display interstitial.");
			// Posts message 2 instead of showing directly, so the interstitial is only touched on
			// the thread whose looper the handler is bound to.
			handler.sendEmptyMessage(2);
		}

		public final void loadAds () {
			if (bannerView != null) {
				com.google.android.gms.ads.AdRequest.Builder builder =
					new com.google.android.gms.ads.AdRequest.Builder().
						addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR);

				// Tokens are trimmed, so " abc , def" adds the test ids "abc" and "def".
				StringTokenizer tokenized = new StringTokenizer(testDeviceIds, ",");

				while (tokenized.hasMoreTokens()) {
					builder.addTestDevice (tokenized.nextToken().trim());
				}

				bannerView.loadAd(builder.build());
			}

			if (interstitial != null) {
				com.google.android.gms.ads.AdRequest .Builder builder =
					new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR);

				StringTokenizer tokenized = new StringTokenizer(testDeviceIds, ",");

				while (tokenized.hasMoreTokens()) {
					builder.addTestDevice(tokenized.nextToken().trim());
				}

				// Message 3 reuses it for each reload.
				interstitialRequest = builder.build();

				interstitial.loadAd(interstitialRequest);
				
				// Each close posts message 3, which reloads using interstitialRequest so the next
				// show() has an ad ready.
				interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
							@Override
							public final void onAdClosed () {
								Gdx.app.debug(getClass().getName(), "Requesting load interstitial.");
								handler.sendEmptyMessage(3);
							}
						});
			}
		}
		
		/**
		 * The no-argument Handler binds to the looper of the thread that constructs this
		 * AdManager; codes other than 0 to 3 are ignored.
		 */
		protected Handler handler = new Handler() {
				@Override
				public final void handleMessage (Message msg) {
					switch (msg.what) {
					case 0:
						{
							if (bannerView != null) {
								bannerView.setVisibility(View.GONE);
							}
						}

						break;
					case 1:
						{
							if (bannerView != null) {
								bannerView.setVisibility(View.VISIBLE);
							}
						}

						break;
					case 2:
						{
							if (interstitial != null) {
								// A show request made before loading finishes is dropped with an
								// error log; nothing here retries it.
								if (interstitial.isLoaded()) {
									interstitial.show();
								} else {
									Gdx.app.error(getClass().getName(), "Interstitial not ready for displaying.");
								}
							}
						}

						break;
					case 3:
						{
							if (interstitial != null) {
								interstitial.loadAd(interstitialRequest);
							}
						}

						break;
					}
				}
			};
}
