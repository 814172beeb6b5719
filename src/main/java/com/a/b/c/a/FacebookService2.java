/*
 * Connects the game's backend interfaces to the Facebook SDK, covering scores, achievements,
 * friends, game requests and link sharing. Each Graph method fills a Bundle of parameters and
 * builds a GraphRequest with the current access token. Except for the batch unlock, it builds the
 * request inside activity.runOnUiThread and starts it with executeAsync. The SDK completion
 * callback checks response.getError() and passes the result, or JSON parsed by the static handlers
 * at the bottom, to the caller's callback. The callback may be null everywhere. The two dialog
 * methods register with the shared callbackManager and report back through it.
 */
package com.a.b.c.a;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.game.common.services.Achievement;
import com.game.common.services.Backend.AchievementsCallback;
import com.game.common.services.Backend.ImageSize;
import com.game.common.services.Backend.ResultCallback;
import com.game.common.services.Backend.ScoreCallback;
import com.game.common.services.Backend.ScoreListCallback;
import com.game.common.services.Backend.VoidCallback;
import com.game.common.services.Score;
import com.game.common.services.SocialUser;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook service implementation. Manages the Facebook SDK interaction and notifies listeners.
 */
public class FacebookService2 implements LoginComponent {

    /**
     * Log tag for most Gdx.app calls here. The response handlers log their graph object under the
     * fully qualified class name instead.
     */
    static final String TAG = FacebookService2.class.getSimpleName();

    /**
     * Used both to post work with runOnUiThread and as the host of the game request and share
     * dialogs.
     */
    private final Activity activity;
    /**
     * Consulted only through hasPublishPermissions, and only by submitScore and unlockAchievement
     * before they send anything.
     */
    private final FacebookService session;
    /**
     * Shared by every dialog created in sendRequest and shareLink. Their FacebookCallback results
     * arrive through it.
     */
    private final CallbackManager callbackManager;
    /**
     * Supplies storeLink, appId, achievementUrlPrefix, shareUrl and shareImageUrl. All are read at
     * call time, not copied here.
     */
    private final LoginConfig config;

    /**
     * Constructor.
     * 
     * @param hostActivity
     *            The parent Activity which also hosts this handler.
     * @param facebookSession
     *            instance of {@link FacebookService} which keeps track of publish permissions.
     * @param callbackManager
     *            Result callback manager, registered with the request and share dialogs.
     * @param config
     *            URLs and ids used for scores, achievements and shared links.
     */
    public FacebookService2(Activity hostActivity, FacebookService facebookSession,
            CallbackManager callbackManager, LoginConfig config) {
        // Stores the four references without checking them and makes no request. A null argument
        // only fails later, in the first method that dereferences it.
        this.activity = hostActivity;
        this.session = facebookSession;
        this.callbackManager = callbackManager;
        this.config = config;
    }

    @Override
    public final String getStoreLink() {
        // Returns config.storeLink as is, with no Facebook call.
        return config.storeLink;
    }

    @Override
    public final String getImageUrl(String userId, ImageSize imageSize) {
        // Builds the picture URL from the user id and the size's width and height. For userId "42"
        // and an ImageSize of 50 by 50, the result ends in "42/picture?width=50&height=50". userId
        // is appended unescaped.
        return new StringBuilder("https://graph.facebook.com/").append(userId)
                .append("/picture?width=").append(imageSize.width).append("&height=").append(imageSize.height)
                .toString();
    }

    @Override
    public final void submitScore(final int newScore, final VoidCallback callback) {
        // Logs the raw value before any check, so rejected submissions are logged too.
        Gdx.app.debug(TAG, "Submit score called with value: " + newScore);

        // Both rejection branches log and report the error to callback, if any.
        if (AccessToken.getCurrentAccessToken() == null) {
            Gdx.app.error(TAG, "Session not open. Cannot post score.");
            if (callback != null) callback.onError("Session not open.");
        } else if (session.hasPublishPermissions()) {
            // The Bundle is filled on the calling thread and captured by the Runnable. The int
            // goes over as its decimal string, for example 1500 becomes "1500" and -5 becomes
            // "-5".
            final Bundle postParams = new Bundle();
            postParams.putString("score", String.valueOf(newScore));

            // The request is built and started on the UI thread, so submitScore returns before the
            // score is sent. callback runs later, on completion.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is read again when the Runnable runs, not reused from the earlier
                    // null check. The request uses whatever token is current at that moment.
                    GraphRequest request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "me/scores",
                            postParams,
                            HttpMethod.POST,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    // A null error is taken as success. onDone carries no data
                                    // from the response.
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        Gdx.app.error(TAG, "Error posting score: code: " + error.getErrorCode()
                                                + ", message: "
                                                + error.getErrorMessage() + ", category: " + error.getCategory());
                                        if (callback != null) {
                                            callback.onError(error.getErrorMessage());
                                        }
                                    } else {
                                        Gdx.app.debug(TAG, "Score posted successfully");
                                        if (callback != null) {
                                            callback.onDone();
                                        }
                                    }
                                }
                            });
                    // Returns at once. onCompleted runs when the SDK has the response, after
                    // submitScore has already returned.
                    request.executeAsync();
                }
            });
        } else {
            Gdx.app.error(TAG, "No publish permissions. Cannot post score.");
            if (callback != null) callback.onError("No publish permissions.");
        }
    }

    @Override
    public final void loadAchievements(final AchievementsCallback callback) {
        // No token or permission check happens here, unlike submitScore. The current token is
        // handed to GraphRequest as it is.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle postParams = new Bundle();
                // Asks for at most 300 entries. Only this one response is parsed, and its paging
                // is not followed.
                postParams.putString("limit", "300");
                postParams.putString("fields", "data");

                // GET on me/achievements. The JSON reply is parsed by handleAchievementsResponse,
                // which needs config and is therefore an instance method.
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/achievements",
                        postParams,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Gdx.app.error(TAG, "Error requesting achievements: code: " + error.getErrorCode()
                                            + ", message: "
                                            + error.getErrorMessage() + ", category: " + error.getCategory());
                                    if (callback != null) {
                                        // Graph errors reach the callback as a fixed "Connection
                                        // error" message rather than the Graph message. submitScore,
                                        // by contrast, passes error.getErrorMessage() on.
                                        callback.onError("Connection error");
                                    }
                                } else {
                                    Gdx.app.debug(TAG, "Achievements fetched successfully");
                                    // Parse failures inside the handler turn into onError("Invalid
                                    // data."). Graph failures above become "Connection error".
                                    handleAchievementsResponse(response.getJSONObject(), callback);
                                }
                            }
                        });
                request.executeAsync();
            }
        });
    }

    @Override
    public final void loadFriends(final ResultCallback callback) {
        // Logs the callback's toString, which helps match a request to its listener in the log.
        Gdx.app.debug(TAG, "Requesting friends list with listener: " + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void run() {
                final Bundle postParams = new Bundle();
                // These three fields are the ones handleFriendsResponse copies into each
                // SocialUser, as userId, displayName and firstName.
                postParams.putString("fields", "id,name,first_name");
                // Caps the list at 300 friends. No further pages are requested.
                postParams.putString("limit", "300");

                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/friends",
                        postParams,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Gdx.app.error(TAG, "Error reading friend list: code: " + error.getErrorCode()
                                            + ", message: "
                                            + error.getErrorMessage() + ", category: " + error.getCategory());
                                    if (callback != null) {
                                        // ResultCallback offers only onFailure for errors, so the
                                        // Graph message appears only in the log.
                                        callback.onFailure();
                                    }
                                } else {
                                    Gdx.app.debug(TAG, "Friend list fetched successfully");
                                    // handleFriendsResponse is static and reads only the JSON
                                    // object and the callback.
                                    handleFriendsResponse(response.getJSONObject(), callback);
                                }
                            }
                        });
                request.executeAsync();
            }
        });
    }

    @Override
    public final void loadPlayerScore(final ScoreCallback callback) {
        // Like the other loaders, this sends the request without first checking the token.
        Gdx.app.debug(TAG, "User scores requested with listener: " + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle postParams = new Bundle();
                // No limit is set, because only the first entry of the user's own scores is used
                // below.
                postParams.putString("fields", "score,user");

                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/scores",
                        postParams,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Gdx.app.error(TAG, "Error requesting user scores: code: " + error.getErrorCode()
                                            + ", message: "
                                            + error.getErrorMessage() + ", category: " + error.getCategory());
                                    if (callback != null) {
                                        callback.onError("Connection error");
                                    }
                                } else {
                                    Gdx.app.debug(TAG, "User scores fetched successfully");
                                    // The object is logged in full before parsing, which shows
                                    // what failed to parse when onError follows.
                                    JSONObject graphObject = response.getJSONObject();
                                    Gdx.app.debug(FacebookService2.class.getName(), "Handling graph object: "
                                            + graphObject);
                                    try {
                                        // A missing data array, or a first entry without a user
                                        // name, a user id or an int score, ends in onError.
                                        // Only the first entry is read.
                                        JSONArray dataArray = graphObject.getJSONArray("data");
                                        // entry exists within array
                                        if (dataArray.length() > 0) {
                                            // parseScoreEntry throws JSONException for a missing
                                            // user, name, id or score, which the catch below turns
                                            // into onError.
                                            Score entry = parseScoreEntry(dataArray.getJSONObject(0));
                                            if (callback != null) {
                                                callback.onScore(entry);
                                            }
                                        }
                                        // no entry within array
                                        else {
                                            if (callback != null) {
                                                // An empty data array still succeeds, with a Score
                                                // of null name, null id and 0. A caller can tell "no
                                                // score yet" from a real zero only by the null id.
                                                callback.onScore(new Score(null, null, 0));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // data not valid
                                        Gdx.app.log(TAG, "Invalid data received, cannot handle.");
                                        if (callback != null) {
                                            callback.onError("Invalid data.");
                                        }
                                    }
                                }
                            }
                        });
                // Runs asynchronously, so loadPlayerScore has returned long before onScore or
                // onError fires.
                request.executeAsync();
            }
        });
    }

    @Override
    public final void loadScores(final ScoreListCallback callback) {
        // The request goes to the app's score list, not the user's own. Every entry is parsed, not
        // just the first.
        Gdx.app.debug(TAG, "Scores requested with listener: " + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle postParams = new Bundle();
                postParams.putString("limit", "300");
                postParams.putString("fields", "score,user");

                // The path is built from config.appId. For an appId of "123", the request is a GET
                // on "123/scores" with the same score,user fields as the single-score request.
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        config.appId + "/scores",
                        postParams,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Gdx.app.error(TAG, "Error requesting scores: code: " + error.getErrorCode()
                                            + ", message: "
                                            + error.getErrorMessage() + ", category: " + error.getCategory());
                                    if (callback != null) {
                                        callback.onError("Connection error");
                                    }
                                } else {
                                    Gdx.app.debug(TAG, "Scores fetched successfully");
                                    // handleScoresResponse turns every entry into a Score and
                                    // fails the whole list on one bad entry.
                                    handleScoresResponse(response.getJSONObject(), callback);
                                }
                            }
                        });
                request.executeAsync();
            }
        });
    }

    @Override
    public final void unlockAchievements(final Array<String> ids, final ResultCallback callback) {
        // ids is dereferenced here, before any network work. A null ids throws on the calling
        // thread.
        Gdx.app.debug(TAG, "Unlock achievement called with #ids: " + ids.size);

        // All unlock requests are collected first and then sent together as one batch, instead of
        // one executeAsync each.
        final List<GraphRequest> requests = new ArrayList<GraphRequest>();
        // ids whose unlock succeeded, handed to the callback
        final Array<String> unlocked = new Array<String>();
        // The threshold is the number of ids. Each request's callback calls either increment() or
        // errorCount++ with checkThreshold(), so every id is counted once on one of the two paths.
        final ThresholdCounter counter = new ThresholdCounter();
        counter.threshold = ids.size;
        // A count of zero reports onFailure. Any other count hands over unlocked, so a batch where
        // only some ids succeed still reaches onSuccess, with just those ids.
        counter.listener = new CountListener() {
            @Override
            public void onCount(int count) {
                if (count == 0) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(unlocked);
                    }
                }
            }
        };

        // Each iteration captures its own final id, so each callback adds the id that its own
        // request carried.
        for (final String id : ids) {
            GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Any response without an error counts as a success for this id.
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        // if we have already unlocked the achievement
                        if (error.getErrorCode() == 3501) {
                            Gdx.app.debug(TAG, "Achievement already unlocked");
                            // mark this unlock as succeeded
                            unlocked.add(id);
                            counter.increment();
                        }
                        // if we have not defined the achievement for our app
                        else if (error.getErrorCode() == 3403 || error.getErrorCode() == 3502) {
                            Gdx.app.debug(TAG, "Achievement not properly setup, marking unlock as succeeded.");
                            // mark this unlock as succeeded
                            unlocked.add(id);
                            counter.increment();
                        } else {
                            Gdx.app.error(TAG,
                                    "Error posting achievement: code: " + error.getErrorCode() + ", message: "
                                            + error.getErrorMessage() + ", category: " + error.getCategory());
                            // A failed id is kept out of unlocked. errorCount is raised directly
                            // and checkThreshold is called by hand, whereas the success paths use
                            // increment().
                            counter.errorCount++;
                            counter.checkThreshold();
                        }
                    } else {
                        Gdx.app.debug(TAG, "Achievement posted successfully");
                        unlocked.add(id);
                        counter.increment();
                    }
                }
            };
            // Each request gets its own Bundle, since the prefixed id differs per request.
            Bundle params = new Bundle();
            // The id is sent with config.achievementUrlPrefix in front. handleAchievementsResponse removes
            // that many characters when reading achievements back.
            params.putString("achievement", config.achievementUrlPrefix + id);
            // The token is read here on the calling thread, while the loop builds the requests,
            // not on the UI thread. This path checks neither the token nor publish permissions.
            requests.add(new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/achievements",
                    params,
                    HttpMethod.POST,
                    requestCallback));
        }

        // Only sending the batch moves to the UI thread. The callback fires later, after all
        // requests have been counted through counter.
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void run() {
                GraphRequest.executeBatchAsync(requests);
            }
        });
    }

    @Override
    public final void unlockAchievement(final String achievementId, final ResultCallback callback) {
        // Single-id variant. Unlike unlockAchievements, it checks the session and publish
        // permissions before sending.
        Gdx.app.debug(TAG, "Unlock achievement called with id: " + achievementId);

        // Both rejection branches report onFailure, so the caller learns of the rejection.
        if (AccessToken.getCurrentAccessToken() == null) {
            Gdx.app.error(TAG, "Session not open. Cannot unlock achievement.");
            if (callback != null) {
                callback.onFailure();
            }
        } else if (session.hasPublishPermissions()) {
            final Bundle postParams = new Bundle();
            // Uses the same prefix as unlockAchievements. handleAchievementsResponse strips it
            // again when reading achievements back.
            postParams.putString("achievement", config.achievementUrlPrefix + achievementId);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is read again when the Runnable runs, as in submitScore.
                    GraphRequest request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "me/achievements",
                            postParams,
                            HttpMethod.POST,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        // if we have already unlocked the achievement
                                        if (error.getErrorCode() == 3501) {
                                            Gdx.app.debug(TAG, "Achievement already unlocked");
                                            // mark this unlock as succeeded
                                            if (callback != null) {
                                                // The callback receives the id without the prefix,
                                                // exactly as the caller passed it.
                                                callback.onSuccess(achievementId);
                                            }
                                        } else {
                                            Gdx.app.error(TAG,
                                                    "Error posting achievement: code: " + error.getErrorCode()
                                                            + ", message: "
                                                            + error.getErrorMessage() + ", category: "
                                                            + error.getCategory());
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    } else {
                                        Gdx.app.debug(TAG, "Achievement posted successfully");
                                        if (callback != null) {
                                            callback.onSuccess(achievementId);
                                        }
                                    }
                                }
                            });
                    request.executeAsync();
                }
            });
        } else {
            Gdx.app.error(TAG, "No publish permissions. Cannot unlock achievement.");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    @Override
    public final void sendRequest(String message, final VoidCallback callback) {
        // Unlike the Graph methods, the dialog is built and shown on the calling thread, not
        // inside runOnUiThread.
        Gdx.app.debug(TAG, "Send request: " + message);
        // With objectId and data left null, the request carries only the message text.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setObjectId(null)
                .setData(null)
                .build();

        // A new dialog is created and registered on each call, so every call gets its own
        // FacebookCallback bound to this call's callback.
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Logs the request id and recipients. Neither is passed on, because onDone
                        // takes no arguments.
                        Gdx.app.debug(TAG, "Share succeeded, request id: " + result.getRequestId()
                                + ", recipients: " + result.getRequestRecipients());
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Gdx.app.log(TAG, "Share cancelled.");
                        if (callback != null) {
                            // Cancelling surfaces to the caller as onError("Cancelled"). onDone
                            // fires only on success.
                            callback.onError("Cancelled");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Gdx.app.error(TAG, "Share failed: " + error.getMessage(), error);
                        if (callback != null) {
                            // Passes the SDK exception's message as is as the error text.
                            callback.onError(error.getMessage());
                        }
                    }
                });
        dialog.show(content);
    }

    @Override
    public final void shareLink(String title, String description) {
        // The shared URL and image always come from config.shareUrl and config.shareImageUrl.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(config.shareUrl))
                .setImageUrl(Uri.parse(config.shareImageUrl))
                .setContentTitle(title)
                .setContentDescription(description)
                .build();

        // The callbacks below only log, and shareLink takes no callback, so the caller never
        // learns whether the post happened.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Gdx.app.debug(TAG, "Post succeeded, post id: " + result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        Gdx.app.error(TAG, "Post cancelled.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Gdx.app.error(TAG, "Post failed: " + e.getMessage(), e);
                    }
                });
        // AUTOMATIC leaves the choice of how the share dialog is presented to the SDK.
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Expects an entry such as {"score":120,"user":{"name":"A","id":"7"}}, which gives
     * Score("A","7",120). org.json's getInt also accepts a numeric string such as "120". A missing
     * key throws JSONException to the caller.
     */
    static Score parseScoreEntry(JSONObject entry) throws JSONException {
        JSONObject user = entry.getJSONObject("user");
        return new Score(user.getString("name"), user.getString("id"), entry.getInt("score"));
    }

    /**
     * Static handler for loadFriends. It builds the complete list first and calls the callback
     * once, with onSuccess or onFailure and never both.
     */
    static void handleFriendsResponse(JSONObject graphObject, ResultCallback callback) {
        Gdx.app.debug(FacebookService2.class.getName(), "Handling graph object: " + graphObject);
        // An empty data array gives an empty list passed to onSuccess, not onFailure.
        Array<SocialUser> list = new Array<SocialUser>();
        try {
            JSONArray dataArray = graphObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject entry = dataArray.getJSONObject(i);
                SocialUser user = new SocialUser();
                // optString gives an empty string for a missing field, so friends without a name
                // or first_name are still listed. Only a missing data array or a non-object entry
                // leads to onFailure.
                user.userId = entry.optString("id");
                user.displayName = entry.optString("name");
                user.firstName = entry.optString("first_name");
                list.add(user);
            }
            if (callback != null) {
                // The list keeps the order of the response's data array.
                callback.onSuccess(list);
            }
        } catch (JSONException e) {
            // data not valid
            Gdx.app.log(TAG, "Invalid data received, cannot handle.");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Not static like the other handlers, because it needs config.achievementUrlPrefix.
     */
    final void handleAchievementsResponse(JSONObject graphObject, AchievementsCallback callback) {
        // Logs the whole graph object under the fully qualified class name before parsing.
        Gdx.app.debug(FacebookService2.class.getName(), "Handling achievement graph object: "
                + graphObject);
        // Filled in response order. It is handed over only when every entry parsed.
        Array<Achievement> list = new Array<Achievement>();
        try {
            JSONArray dataArray = graphObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject entry = dataArray.getJSONObject(i);
                // Each entry must hold data.achievement with a url and a title. One malformed
                // entry fails the whole list through onError.
                JSONObject data = entry.getJSONObject("data");
                JSONObject achievement = data.getJSONObject("achievement");
                String url = achievement.getString("url");
                // Strips as many leading characters as config.achievementUrlPrefix has, without checking
                // that the url really starts with it. This undoes the prefix added in
                // unlockAchievement and unlockAchievements, so all three must use the same prefix.
                // Example: with a 20-character prefix, a 23-character url leaves its last 3
                // characters as the id. A url shorter than the prefix throws
                // StringIndexOutOfBoundsException, which is not a JSONException and so passes out
                // of this method.
                String id = url.substring(config.achievementUrlPrefix.length());
                list.add(new Achievement(
                        achievement.getString("title"),
                        id));
            }
            if (callback != null) {
                // An empty data array still reaches onAchievements, with an empty list.
                callback.onAchievements(list);
            }
        } catch (JSONException e) {
            // data not valid
            Gdx.app.log(TAG, "Invalid data received, cannot handle.");
            if (callback != null) {
                callback.onError("Invalid data.");
            }
        }
    }

    /**
     * Static handler for loadScores. A missing data array, or any entry that parseScoreEntry
     * rejects, discards the partial list and reports onError("Invalid data.").
     */
    static void handleScoresResponse(JSONObject graphObject, ScoreListCallback callback) {
        Gdx.app.debug(FacebookService2.class.getName(), "Handling graph object: " + graphObject);
        Array<Score> list = new Array<Score>();
        try {
            JSONArray dataArray = graphObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                // Scores stay in the order the response lists them. No sorting happens here.
                list.add(parseScoreEntry(dataArray.getJSONObject(i)));
            }
            if (callback != null) {
                // Reached only after every entry has parsed, so the callback never sees a partial
                // list.
                callback.onScores(list);
            }
        } catch (JSONException e) {
            Gdx.app.log(TAG, "Invalid data received, cannot handle.");
            if (callback != null) {
                callback.onError("Invalid data.");
            }
        }
    }
}
