// Stand-in for the Facebook Android SDK's FacebookRequestError (com.facebook, not served here): the
// error a Graph request was answered with, its code, message and category.
package com.facebook;

public final class FacebookRequestError {
	/** how an error can be recovered from: by logging in again (token and permission errors) or not */
	public enum Category {
		/**
		 * The SDK's Category also has TRANSIENT; here every code but 190 and 200 is OTHER.
		 */
		LOGIN_RECOVERABLE, OTHER
	}

	private final int errorCode;
	private final String errorMessage;

	public FacebookRequestError (int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode () {
		return errorCode;
	}

	public String getErrorMessage () {
		return errorMessage;
	}

	public Category getCategory () {
		// 190: the access token is not valid, 200: a permission is missing
		return errorCode == 190 || errorCode == 200 ? Category.LOGIN_RECOVERABLE : Category.OTHER;
	}
}
