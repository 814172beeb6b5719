// Stand-in for the Facebook Android SDK's Profile (com.facebook, not served here): a user's public
// profile, of which only the id and the full name are read; the current one is kept in memory
// until logout.
package com.facebook;

import android.net.Uri;

public final class Profile {
	private static volatile Profile current;

	private final String id;
	private final String name;

	/**
	 * Drops the other names and the link, which the SDK's Profile keeps and returns.
	 */
	public Profile (String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile () {
		return current;
	}

	public static void setCurrentProfile (Profile profile) {
		current = profile;
	}

	public String getId () {
		return id;
	}

	public String getName () {
		return name;
	}
}
