// Stand-in for the Facebook Android SDK's DefaultAudience (com.facebook.login, not served here): who
// sees what the app posts for the player.
package com.facebook.login;

public enum DefaultAudience {
	/**
	 * Only EVERYONE here; the SDK also has NONE, ONLY_ME and FRIENDS.
	 */
	EVERYONE
}
