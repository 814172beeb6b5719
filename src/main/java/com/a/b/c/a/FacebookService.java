package com.a.b.c.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.game.common.services.Backend;
import com.game.common.services.ActivityResultListener;
import com.game.common.services.SocialClient.AuthCallback;
import com.game.common.services.SocialClient.SignInListener;
import com.game.common.services.SocialClient.UserCallback;
import com.game.common.services.SocialUser;
import com.badlogic.gdx.Gdx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Social client that signs in via FB, loads the user's profile and manages publish permissions.
 */
public class FacebookService implements ActivityResultListener {
	final static String TAG = FacebookService.class.getSimpleName();
	/** list of read permissions */
	public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	/** list of publish permissions; the first one is revoked when publishing is turned off */
	public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	/** receives the login results forwarded from the activity */
	private CallbackManager callbackManager;
	/** the configuration to use for logging in / out */
	private LoginConfig config;
	/** the parent activity in charge of hooking into FB */
	private Activity activity;
	/** extra permissions, set to null on creation */
	private String [] extraPermissions;
	/** map of optional params passed on creation */
	private Bundle params;

	/** the listener that gets updates about our login */
	SignInListener listener;
	/** true if we need to request publish permissions after the next login */
	boolean publishPending = false;

	/**
	 * Initializes the login service in FB
	 * @param activity the current Android Activity whose lifecycle we are in
	 * @param params a map of optional parameters
	 * @param config the configuration to use for login
	 */
	public FacebookService(Activity activity, Bundle params, LoginConfig config) {
		this.activity = activity;
		this.config = config;
		this.extraPermissions = null;
		this.params = params;
		// Created before the backend because the same instance is handed to it, and it also
		// receives the forwarded onActivityResult calls.
		this.callbackManager = CallbackManager.Factory.create();
		this.backend = new FacebookService2(this.activity, this, this.callbackManager, this.config);
	}

	@Override
	public void setSignInListener(SignInListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadUser(final UserCallback callback) {
		// With no token the callback fails at once on the calling thread and no request is made.
		if (AccessToken.getCurrentAccessToken() == null) {
			if (callback != null) {
				callback.onError("Not connected");
			}
		}
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject jsonObject, GraphResponse response) {
							// A failed request reports the same "Not connected" text as a missing
							// token, so callers cannot tell the two apart.
							FacebookRequestError err = response.getError();
							if (err != null) {
								Gdx.app.error(TAG, "Error getting user data: code: " + err.getErrorCode() +
										", message: " + err.getErrorMessage() +
										", category: " + err.getCategory());
								if (callback != null) {
									callback.onError("Not connected");
								}
							}
							else {
								Gdx.app.debug(TAG, "User data received successfully: " + jsonObject.toString());
								// build the profile from the returned json
								String id = jsonObject.optString("id");
								Profile fbProfile = null;
								if (id != null) {
									String linkUriString = jsonObject.optString("link");
									Uri linkUri = linkUriString != null ? Uri.parse(linkUriString) : null;
									fbProfile = new Profile(id,
											jsonObject.optString("first_name"),
											jsonObject.optString("middle_name"),
											jsonObject.optString("last_name"),
											jsonObject.optString("name"),
											linkUri
									);
								}
								// store it as the current profile, then issue a callback
								Profile.setCurrentProfile(fbProfile);
								// The profile is stored before this call because getCurrentUser
								// reads it back from Profile.getCurrentProfile().
								if (callback != null) {
									callback.onUserLoaded(getCurrentUser());
								}
							}
						}
					}).executeAsync();
				}
			});
		}
	}

	@Override
	public void setAutoSignIn(boolean enabled) {
		// Must run before signIn: it registers loginCallback, the only receiver of login results
		// here. Each call registers it again.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		Gdx.app.debug(TAG, "FB Initialising, SDK " + FacebookSdk.getSdkVersion() +
				", Graph API version: " + FacebookSdk.getGraphApiVersion());
		LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
		LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);

		if (enabled) {
			signIn();
		}
	}

	@Override
	public void signIn() {
		// An existing token skips the login UI. Success is still posted to the UI thread, so it
		// arrives asynchronously, with null granted and denied sets.
		if (AccessToken.getCurrentAccessToken() != null) {
			Gdx.app.debug(TAG, "Existing token found, reporting login success.");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken(), null, null));
				}
			});
		}
		else {
			Gdx.app.debug(TAG, "No token found, performing full login.");
			// Only a full login queues the publish request; the existing-token path leaves
			// publishPending unchanged.
			if (config.publishOnLogin)
				publishPending = true;
			LoginManager.getInstance().logInWithReadPermissions(activity, config.readPermissions);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult, otherwise loginCallback never
		// receives login results.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void checkPublishPermission(AuthCallback callback) {
		if (callback != null)
			callback.onPublishAllowed(hasPublishPermissions());
	}

	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			Gdx.app.debug(TAG, "Login succeeded. Granted: " + loginResult.getRecentlyGrantedPermissions() +
					". Denied: " + loginResult.getRecentlyDeniedPermissions());
			// Cleared before requesting, since the publish login ends in onSuccess again and must
			// not request a second time.
			if (publishPending) {
				publishPending = false;
				if (!hasPublishPermissions())
					requestPublishPermissions();
			}
			// onSignedIn fires even when a publish request has just been started;
			// onPublishNotified fires only when the token already holds every configured publish
			// permission.
			if (listener != null) {
				listener.onSignedIn();
				if(hasPublishPermissions())
					listener.onPublishNotified();
			}
		}

		@Override
		public void onCancel() {
			Gdx.app.log(TAG, "Login cancelled.");
			if (listener != null)
				listener.onSignInFailed("Cancelled");
		}

		@Override
		public void onError(FacebookException e) {
			Gdx.app.log(TAG, "Login failed: " + e.getMessage(), e);
			if (listener != null)
				listener.onSignInFailed(e.getMessage());
		}
	};

	@Override
	public void signOut() {
		// Logging out is skipped when there is no token.
		if (isConnected())
			LoginManager.getInstance().logOut();
	}

	@Override
	public void setPublishEnabled(boolean enabled) {
		if (enabled) {
			if (!hasPublishPermissions())
				requestPublishPermissions();
		}
		else {
			// Nothing is revoked without a token or while any configured publish permission is
			// missing.
			if (hasPublishPermissions() && AccessToken.getCurrentAccessToken() != null) {
				// Revokes only the first entry of PUBLISH_PERMISSIONS, whatever
				// config.publishPermissions holds. A failure reaches the listener as a non-fatal
				// error; success is only logged.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// revoke the publish permission with an empty bundle and the DELETE method
						(new GraphRequest(AccessToken.getCurrentAccessToken(), "me/permissions/" + PUBLISH_PERMISSIONS.get(0), new Bundle(), HttpMethod.DELETE, new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse graphResponse) {
								FacebookRequestError err = graphResponse.getError();
								if (err != null) {
									Gdx.app.error(TAG, "Error revoking permissions: code: " + err.getErrorCode() +
											", message: " + err.getErrorMessage() +
											", category: " + err.getCategory());
									if (listener != null)
										listener.onNonFatalError(err.getErrorMessage());
								}
								else {
									Gdx.app.debug(TAG, "Permission revoked successfully");
								}
							}
						})).executeAsync();
					}
				});
			}
		}
	}

	@Override
	public void resume() {
		Gdx.app.debug(TAG, "Resume called");
	}

	@Override
	public boolean isConnected() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	private FacebookService2 backend;

	/**
	 * backend is assigned in the constructor, so this returns that same instance.
	 */
	@Override
	public Backend getBackend() {
		if (backend == null)
			throw new IllegalStateException("Not initialised");
		return backend;
	}

	@Override
	public SocialUser getCurrentUser() {
		// Null until a profile has been stored, e.g. by a successful loadUser.
		return Profile.getCurrentProfile() == null ? null :
				new SocialUser(Profile.getCurrentProfile().getName(),
						Profile.getCurrentProfile().getId()
				);
	}

	@Override
	public String getAccessToken() {
		// Requires a current token; without one this throws NullPointerException.
		return AccessToken.getCurrentAccessToken().getToken();
	}

	@Override
	public Date getAccessTokenExpiry() {
		// Same precondition as getAccessToken; returns the token's expiry date.
		return AccessToken.getCurrentAccessToken().getExpires();
	}

	/**
	 * An empty publishPermissions list counts as granted whenever a token exists; a null list
	 * never does.
	 */
	public boolean hasPublishPermissions() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return this.config.publishPermissions != null && token != null && token.getPermissions().containsAll(this.config.publishPermissions);
	}

	public void requestPublishPermissions() {
		// Starts a new login flow whose result also arrives in loginCallback.
		LoginManager.getInstance().logInWithPublishPermissions(activity, config.publishPermissions);
	}
}
