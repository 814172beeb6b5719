package com.a.b.c.a;

import java.util.List;

/**
 * Fields are fixed once built; the lists are kept by reference as passed, with no null checks.
 */
public final class LoginConfig {
	/** the request code, always 5003 */
	public final int requestCode;
	/** the app id */
	public final String appId;
	/** the link that shared posts point to */
	public final String shareUrl;
	/** optional message to show when the login popup appears */
	public final String message;
	/** put before an achievement's id to make its url */
	public final String achievementUrlPrefix;
	/** the image shown with shared posts */
	public final String shareImageUrl;
	/** the game's store page, opened to rate the game */
	public final String storeLink;
	/** list of permissions requested on login */
	public final List<String> readPermissions;
	/** list of permissions required for publishing */
	public final List<String> publishPermissions;
	/** true if publish permissions should be requested after a successful login */
	public final boolean publishOnLogin;

	/**
	 * Defines a new configuration for FB using the provided settings.
	 * Default values are assumed for the request code and whether or not to publish on login.
	 * @param message optional message to show when the login popup appears
	 * @param shareUrl the link that shared posts point to
	 * @param achievementUrlPrefix put before an achievement's id to make its url
	 * @param shareImageUrl the image shown with shared posts
	 * @param storeLink the game's store page, opened to rate the game
	 * @param readPermissions list of permissions requested on login
	 * @param publishPermissions list of permissions required for publishing
	 */
	public LoginConfig(String appId, String shareUrl, String message, String achievementUrlPrefix, String shareImageUrl, String storeLink,
					   List<String> readPermissions, List<String> publishPermissions) {
		this.appId = appId;
		this.shareUrl = shareUrl;
		this.message = message;
		this.achievementUrlPrefix = achievementUrlPrefix;
		this.shareImageUrl = shareImageUrl;
		this.storeLink = storeLink;
		this.readPermissions = readPermissions;
		this.publishPermissions = publishPermissions;
		// Always true, so every signIn without a token also queues a publish permission request.
		this.publishOnLogin = true;
		// Fixed here, not taken from the constructor arguments.
		this.requestCode = 5003;
	}
}
