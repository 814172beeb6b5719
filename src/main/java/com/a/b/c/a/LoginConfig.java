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
	/** the name of the application */
	public final String appName;
	/** optional message to show when the login popup appears */
	public final String message;
	/** optional label for the button to connect to FB */
	public final String buttonText;
	/** optional text to show when user cancels */
	public final String cancelText;
	/** optional text to display in the footer of a popup */
	public final String footer;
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
	 * @param buttonText optional label for the button to connect to FB
	 * @param cancelText optional text to show when user cancels
	 * @param footer optional text to display in the footer of a popup
	 * @param readPermissions list of permissions requested on login
	 * @param publishPermissions list of permissions required for publishing
	 */
	public LoginConfig(String appId, String appName, String message, String buttonText, String cancelText, String footer,
					   List<String> readPermissions, List<String> publishPermissions) {
		this.appId = appId;
		this.appName = appName;
		this.message = message;
		this.buttonText = buttonText;
		this.cancelText = cancelText;
		this.footer = footer;
		this.readPermissions = readPermissions;
		this.publishPermissions = publishPermissions;
		// Always true, so every signIn without a token also queues a publish permission request.
		this.publishOnLogin = true;
		// Fixed here, not taken from the constructor arguments.
		this.requestCode = 5003;
	}
}
