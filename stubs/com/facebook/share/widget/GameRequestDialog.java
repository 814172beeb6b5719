// Stand-in for the Facebook Android SDK's GameRequestDialog (com.facebook.share.widget, not served
// here): a window, answering on the main looper (see CallbackManager), in which the signed-in
// player sends a game request to every friend (each other user who has signed in); the request is
// kept in GraphRequest.requests.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is shown for the player to pick friends, unlike the SDK's dialog: the request goes at
 * once to every other user in GraphRequest.users and is stored locally in GraphRequest.requests,
 * not sent to Facebook.
 */
public final class GameRequestDialog {
	static final int REQUEST_CODE = 0xfb02;
	static final String REQUEST_ID = "request_id";
	static final String TO = "to";

	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result (String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId () {
			return requestId;
		}

		public List<String> getRequestRecipients () {
			return requestRecipients;
		}
	}

	private final Activity activity;

	public GameRequestDialog (Activity activity) {
		this.activity = activity;
	}

	public void registerCallback (CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Result>() {
			@Override
			public Result read (Intent data) {
				return new Result(data.getStringExtra(REQUEST_ID), data.getStringArrayListExtra(TO));
			}
		});
	}

	public void show (final GameRequestContent content) {
		CallbackManager.open(activity, REQUEST_CODE, new CallbackManager.Window() {
			@Override
			public int answer (Intent data) {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (token == null) {
					data.putExtra(CallbackManager.ERROR, "Log in to send game requests.");
					return Activity.RESULT_OK;
				}
				ArrayList<String> to = new ArrayList<String>(GraphRequest.users.keySet());
				to.remove(token.getUserId());
				Bundle request = new Bundle();
				request.putString("id", String.valueOf(GraphRequest.requests.size() + 1));
				request.putString("from", token.getUserId());
				request.putStringArrayList("to", to);
				request.putString("message", content.getMessage());
				request.putString("object_id", content.getObjectId());
				request.putString("data", content.getData());
				GraphRequest.requests.add(request);
				data.putExtra(REQUEST_ID, request.getString("id"));
				data.putStringArrayListExtra(TO, to);
				return Activity.RESULT_OK;
			}
		});
	}
}
