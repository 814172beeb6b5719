// Stand-in for the Facebook Android SDK's LoginResult (com.facebook.login, not served here): a
// successful login's permissions, those just granted and those just denied.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class LoginResult {
	private final Set<String> recentlyGrantedPermissions;
	private final Set<String> recentlyDeniedPermissions;

	/** @param accessToken the token the login made current */
	public LoginResult (AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
		// The access token is dropped, which the SDK's LoginResult keeps and returns from
		// getAccessToken.
		this.recentlyGrantedPermissions = recentlyGrantedPermissions;
		this.recentlyDeniedPermissions = recentlyDeniedPermissions;
	}

	public Set<String> getRecentlyGrantedPermissions () {
		return recentlyGrantedPermissions;
	}

	public Set<String> getRecentlyDeniedPermissions () {
		return recentlyDeniedPermissions;
	}
}
