// Stand-in for the Facebook Android SDK's LoginManager (com.facebook.login, not served here): logs a
// local player in, in a login window that answers on the main looper (see CallbackManager), with
// the read permissions asked for, and with the publish permissions asked for when the player grants
// them. Who signs in and how the window ends are settings: the static fields below, read at each
// login, which tests may set; the player's id, name and publish grant default to the system
// properties facebook.user.id, facebook.user.name and facebook.grant.publish.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public final class LoginManager {
	static final int REQUEST_CODE = 0xfb01;
	/** how long a token lasts */
	static final long TOKEN_MILLIS = 60L * 24 * 60 * 60 * 1000;
	static final String USER_ID = "user_id";
	static final String PERMISSIONS = "permissions";
	static final String GRANTED = "granted";
	static final String DENIED = "denied";

	/** the id of the player who signs in */
	public static String userId = System.getProperty("facebook.user.id", "100000000000001");
	/** the name of the player who signs in: first name, a space, last name */
	public static String userName = System.getProperty("facebook.user.name", "Local Player");
	/** whether the player grants the publish permissions asked for */
	public static boolean grantPublish = Boolean.parseBoolean(System.getProperty("facebook.grant.publish", "true"));
	/** the player closes the login window */
	public static boolean cancel;
	/** the login window fails with this message, when set */
	public static String error;

	private static LoginManager instance;

	private DefaultAudience defaultAudience = DefaultAudience.EVERYONE;

	private LoginManager () {
	}

	public static synchronized LoginManager getInstance () {
		if (!FacebookSdk.isInitialized())
			throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize first.");
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/** The logins' answers go to callback, in place of the one before; a successful one makes its token current. */
	public void registerCallback (CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<LoginResult>() {
			@Override
			public LoginResult read (Intent data) {
				// A random UUID takes the place of the token the SDK receives from Facebook's
				// servers.
				AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra(USER_ID),
					data.getStringArrayListExtra(PERMISSIONS), new Date(System.currentTimeMillis() + TOKEN_MILLIS));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token, new HashSet<String>(data.getStringArrayListExtra(GRANTED)),
					new HashSet<String>(data.getStringArrayListExtra(DENIED)));
			}
		});
	}

	/**
	 * Only stored and returned here; no login reads it, whereas the SDK asks for publish
	 * permissions with this audience.
	 */
	public void setDefaultAudience (DefaultAudience defaultAudience) {
		this.defaultAudience = defaultAudience;
	}

	public DefaultAudience getDefaultAudience () {
		return defaultAudience;
	}

	public void logInWithReadPermissions (Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, false);
	}

	public void logInWithPublishPermissions (Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, true);
	}

	public void logOut () {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void logIn (Activity activity, final Collection<String> permissions, final boolean publish) {
		// No login screen is shown: the window answers at once from the static settings. The SDK
		// instead opens its own activity for the player to sign in.
		CallbackManager.open(activity, REQUEST_CODE, new CallbackManager.Window() {
			@Override
			public int answer (Intent data) {
				if (cancel) return Activity.RESULT_CANCELED;
				if (error != null) {
					data.putExtra(CallbackManager.ERROR, error);
					return Activity.RESULT_OK;
				}
				// the player's account, as the Graph's "me" gives it
				Map<String, String> user = new HashMap<String, String>();
				user.put("id", userId);
				user.put("name", userName);
				user.put("first_name", userName.split(" ", 2)[0]);
				user.put("last_name", userName.contains(" ") ? userName.split(" ", 2)[1] : "");
				GraphRequest.users.put(userId, new JSONObject(user));

				boolean grant = !publish || grantPublish;
				ArrayList<String> asked = new ArrayList<String>(permissions);
				ArrayList<String> none = new ArrayList<String>();
				// the new token keeps what the same player granted before
				ArrayList<String> held = new ArrayList<String>(grant ? asked : none);
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null && current.getUserId().equals(userId)) held.addAll(current.getPermissions());
				data.putExtra(USER_ID, userId);
				data.putStringArrayListExtra(PERMISSIONS, held);
				data.putStringArrayListExtra(GRANTED, grant ? asked : none);
				data.putStringArrayListExtra(DENIED, grant ? none : asked);
				return Activity.RESULT_OK;
			}
		});
	}
}
