/*
 * Abstracts the social platform client: sign-in and sign-out, connection state, access tokens,
 * publish permission and user loading. Results arrive asynchronously through the SignInListener
 * registered with setSignInListener and through the per-call AuthCallback and UserCallback, and
 * getBackend supplies the Backend used for scores and achievements.
 */
package com.game.common.services;

import java.util.Date;

public interface SocialClient {

	public static interface SignInListener {
		void onSignedIn();
		void onSignInFailed(String message);
		/**
		 * Leaderboards answers this event by reconciling the hiscore and achievements with the
		 * server.
		 */
		void onPublishNotified();
		void onNonFatalError(String message);
	}

	public static interface AuthCallback {
		void onPublishAllowed(boolean allowed);
	}
	
	public static interface UserCallback {
		void onUserLoaded(SocialUser user);
		void onError(String message);
	}

	void setPublishEnabled(boolean enabled);
	void setAutoSignIn(boolean enabled);
	void setSignInListener(SignInListener listener);
	void signIn();
	void signOut();
	boolean isConnected();
	String getAccessToken();
	Date getAccessTokenExpiry();
	void resume();
	void checkPublishPermission(AuthCallback authCallback);
	Backend getBackend();
	SocialUser getCurrentUser();
	void loadUser(UserCallback callback);
}
