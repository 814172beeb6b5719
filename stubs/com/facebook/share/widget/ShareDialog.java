// Stand-in for the Facebook Android SDK's ShareDialog (com.facebook.share.widget, not served here):
// a window, answering on the main looper (see CallbackManager), in which the signed-in player posts
// a link to the feed, seen by the login's default audience; the post is kept in GraphRequest.feed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * No window lets the player edit or cancel, unlike the SDK's share dialog: the link is posted at
 * once to the local GraphRequest.feed.
 */
public final class ShareDialog {
	static final int REQUEST_CODE = 0xfb03;
	static final String POST_ID = "post_id";

	/** how the dialog is shown; the stand-in has one window for all */
	public enum Mode {
		AUTOMATIC
	}

	private final Activity activity;

	public ShareDialog (Activity activity) {
		this.activity = activity;
	}

	public void registerCallback (CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Sharer.Result>() {
			@Override
			public Sharer.Result read (Intent data) {
				return new Sharer.Result(data.getStringExtra(POST_ID));
			}
		});
	}

	/**
	 * The mode is ignored here, unlike the SDK, where it chooses between native, web and feed
	 * dialogs.
	 */
	public void show (final ShareLinkContent content, Mode mode) {
		CallbackManager.open(activity, REQUEST_CODE, new CallbackManager.Window() {
			@Override
			public int answer (Intent data) {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (token == null) {
					data.putExtra(CallbackManager.ERROR, "Log in to share.");
					return Activity.RESULT_OK;
				}
				Bundle post = new Bundle();
				post.putString("id", token.getUserId() + "_" + (GraphRequest.feed.size() + 1));
				post.putString("from", token.getUserId());
				post.putString("link", String.valueOf(content.getContentUrl()));
				post.putString("picture", String.valueOf(content.getImageUrl()));
				post.putString("name", content.getContentTitle());
				post.putString("description", content.getContentDescription());
				post.putString("privacy", LoginManager.getInstance().getDefaultAudience().name());
				GraphRequest.feed.add(post);
				data.putExtra(POST_ID, post.getString("id"));
				return Activity.RESULT_OK;
			}
		});
	}
}
