// Stand-in for the Facebook Android SDK's GraphRequest (com.facebook, not served here): a Graph API
// request, answered on the main looper from an in-memory store in place of Facebook's servers, so
// that what is posted is what is read back. It answers:
//   me (GET): the token's user; me/friends (GET): every other user who has signed in;
//   me/scores (GET: the user's score, POST score=<n>); <app id>/scores (GET: every user's score,
//   highest first); me/achievements (GET, POST achievement=<url>: error 3502 when the url is not
//   an http(s) url, 3501 when already unlocked); me/permissions/<permission> (DELETE: the current
//   token loses it).
// Every request needs the token of a user who has signed in (else error 190), every POST the
// publish_actions permission (else error 200). Tests read and fill the store's fields, and make
// requests fail through failures.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	static final String PUBLISH_PERMISSION = "publish_actions";

	public interface Callback {
		void onCompleted (GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted (JSONObject object, GraphResponse response);
	}

	/** The store: each user who has signed in (id, name, first_name, last_name), by id, in order of sign-in. */
	public static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** each user's score, by user id */
	public static final Map<String, Integer> scores = new HashMap<String, Integer>();
	/** the achievement urls each user has unlocked, in order, by user id */
	public static final Map<String, List<String>> achievements = new HashMap<String, List<String>>();
	/** the links shared through ShareDialog */
	public static final List<Bundle> feed = new ArrayList<Bundle>();
	/** the game requests sent through GameRequestDialog */
	public static final List<Bundle> requests = new ArrayList<Bundle>();
	/** Set by tests: a request whose path, or one of whose parameter values, is a key here is
	 * answered with that error. */
	public static final Map<String, FacebookRequestError> failures = new HashMap<String, FacebookRequestError>();

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest (AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
		Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest (AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", new Bundle(), HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted (GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	/**
	 * Returns nothing, where the SDK's executeAsync returns the GraphRequestAsyncTask running the
	 * request.
	 */
	public void executeAsync () {
		executeBatchAsync(Collections.singletonList(this));
	}

	/** Answers the requests in order, then calls each one's callback with its answer. */
	public static void executeBatchAsync (final List<GraphRequest> requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run () {
				List<GraphResponse> responses = new ArrayList<GraphResponse>();
				for (GraphRequest request : requests)
					responses.add(request.answer());
				for (int i = 0; i < requests.size(); i++)
					if (requests.get(i).callback != null) requests.get(i).callback.onCompleted(responses.get(i));
			}
		});
	}

	/**
	 * Answers from the static maps in this process, where the SDK's GraphRequest sends the request
	 * over HTTP to Facebook's Graph API.
	 */
	GraphResponse answer () {
		FacebookRequestError failure = failures.get(graphPath);
		for (String key : parameters.keySet())
			if (failure == null) failure = failures.get(String.valueOf(parameters.get(key)));
		if (failure != null) return new GraphResponse(null, failure);
		JSONObject me = accessToken == null ? null : users.get(accessToken.getUserId());
		if (me == null) return error(190, "Invalid OAuth access token.");
		String userId = accessToken.getUserId();
		try {
			if (httpMethod == HttpMethod.GET) {
				if (graphPath.equals("me")) return new GraphResponse(me, null);
				if (graphPath.equals("me/friends")) {
					JSONArray data = new JSONArray();
					for (JSONObject user : users.values())
						if (user != me) data.put(user);
					return data(data);
				}
				if (graphPath.equals("me/scores")) return data(scores(Collections.singleton(userId)));
				if (graphPath.endsWith("/scores")) return data(scores(users.keySet()));
				if (graphPath.equals("me/achievements")) {
					JSONArray data = new JSONArray();
					// no achievement pages to read titles from: the title is the url's last segment
					for (String url : unlocked(userId))
						data.put(new JSONObject().put("data", new JSONObject().put("achievement",
							new JSONObject().put("url", url).put("title", Uri.parse(url).getLastPathSegment()))));
					return data(data);
				}
			}
			if (httpMethod == HttpMethod.POST && !accessToken.getPermissions().contains(PUBLISH_PERMISSION))
				return error(200, "Requires extended permission: " + PUBLISH_PERMISSION);
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/scores")) {
				scores.put(userId, Integer.valueOf(parameters.getString("score")));
				return success();
			}
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/achievements")) {
				String url = parameters.getString("achievement");
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					return error(3502, "Object at achievement URL is not of type game.achievement");
				if (unlocked(userId).contains(url)) return error(3501, "User has already achieved this achievement");
				unlocked(userId).add(url);
				return success();
			}
			if (httpMethod == HttpMethod.DELETE && graphPath.startsWith("me/permissions/")) {
				// the tokens hold what each user granted: the current one loses the permission
				AccessToken current = AccessToken.getCurrentAccessToken();
				// Rewrites the current token at once, where the SDK's current token keeps its
				// permissions until it is refreshed.
				if (current != null && current.getUserId().equals(userId)) {
					Set<String> kept = new HashSet<String>(current.getPermissions());
					kept.remove(graphPath.substring("me/permissions/".length()));
					AccessToken.setCurrentAccessToken(new AccessToken(current.getToken(), userId, kept, current.getExpires()));
				}
				return success();
			}
			return error(100, "Unsupported " + httpMethod + " request: " + graphPath);
		} catch (JSONException e) {
			return error(100, e.getMessage());
		}
	}

	/** The scores of those of userIds who have one, highest first, each with its user. */
	private static JSONArray scores (Collection<String> userIds) throws JSONException {
		List<String> ranked = new ArrayList<String>(userIds);
		ranked.retainAll(scores.keySet());
		Collections.sort(ranked, new Comparator<String>() {
			@Override
			public int compare (String a, String b) {
				return scores.get(b).compareTo(scores.get(a));
			}
		});
		JSONArray data = new JSONArray();
		for (String id : ranked)
			data.put(new JSONObject().put("score", scores.get(id))
				.put("user", new JSONObject().put("id", id).put("name", users.get(id).optString("name"))));
		return data;
	}

	private static List<String> unlocked (String userId) {
		if (!achievements.containsKey(userId)) achievements.put(userId, new ArrayList<String>());
		return achievements.get(userId);
	}

	private static GraphResponse data (JSONArray data) throws JSONException {
		return new GraphResponse(new JSONObject().put("data", data), null);
	}

	private static GraphResponse success () throws JSONException {
		return new GraphResponse(new JSONObject().put("success", true), null);
	}

	private static GraphResponse error (int code, String message) {
		return new GraphResponse(null, new FacebookRequestError(code, message));
	}
}
