// Stand-in for the Facebook Android SDK's FacebookException (com.facebook, not served here): what a
// failed login or dialog hands to its callback's onError.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException (String message) {
		super(message);
	}
}
