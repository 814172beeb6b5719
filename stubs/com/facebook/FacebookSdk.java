// Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook, not served here): initialised
// with the app's context before logging in; its versions name this stand-in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	static final String SDK_VERSION = "stand-in";
	static final String GRAPH_API_VERSION = "in-memory";

	private static volatile Context applicationContext;

	private FacebookSdk () {
	}

	public static void sdkInitialize (Context context) {
		applicationContext = context;
	}

	public static boolean isInitialized () {
		return applicationContext != null;
	}

	/**
	 * A fixed value here, where the SDK returns its own release version.
	 */
	public static String getSdkVersion () {
		return SDK_VERSION;
	}

	public static String getGraphApiVersion () {
		return GRAPH_API_VERSION;
	}
}
