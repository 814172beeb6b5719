// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads, not served here): the
// request that a banner or an interstitial loads with, naming the devices that get test ads.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Only test devices are kept, unlike the SDK's request, which also takes keywords and other
 * targeting.
 */
public final class AdRequest {
	/** the id by which the emulator is named a test device */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	/** the ids of the devices that get test ads */
	final Set<String> testDevices;

	AdRequest (Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static final class Builder {
		private final Set<String> testDevices = new LinkedHashSet<String>();

		public Builder addTestDevice (String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build () {
			return new AdRequest(new LinkedHashSet<String>(testDevices));
		}
	}
}
