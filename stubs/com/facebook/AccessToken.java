// Stand-in for the Facebook Android SDK's AccessToken (com.facebook, not served here): the signed-in
// user's token with the permissions granted to it and its expiry; the current one is kept in
// memory until logout.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static volatile AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken (String token, String userId, Collection<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken () {
		return current;
	}

	/**
	 * This only sets the field; the SDK's setCurrentAccessToken also caches the token in shared
	 * preferences, so it outlives the process.
	 */
	public static void setCurrentAccessToken (AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken () {
		return token;
	}

	public String getUserId () {
		return userId;
	}

	public Set<String> getPermissions () {
		return permissions;
	}

	public Date getExpires () {
		return expires;
	}
}
