/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * TwitterAuthClient: signs in through the Twitter app. authorize starts the app (package
 * com.twitter.android, action ACTION_SIGN_IN, with the consumer key and secret as extras
 * "consumer_key"/"consumer_secret") for result with getRequestCode(); onActivityResult reads the
 * returned extras "tk" (token), "ts" (token secret), "user_id" (long) and "screen_name" into a
 * TwitterSession. One sign-in at a time.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_SIGN_IN = "com.twitter.android.SIGN_IN";
    private static final int REQUEST_CODE = 140;
    private static final String TAG = "Twitter";

    private final Twitter twitter;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        twitter = Twitter.getInstance();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pendingCallback != null) {
            callback.failure(new TwitterException("Authorize already in progress."));
            return;
        }
        TwitterAuthConfig authConfig = twitter.getTwitterAuthConfig();
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(TWITTER_PACKAGE)
                .putExtra("consumer_key", authConfig.getConsumerKey())
                .putExtra("consumer_secret", authConfig.getConsumerSecret());
        pendingCallback = callback;
        try {
            twitter.getLogger().log(Log.DEBUG, TAG, "authorize: starting the Twitter app");
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            pendingCallback = null;
            callback.failure(new TwitterException("Authorize failed: the Twitter app could not be started.", e));
        }
    }

    public void cancelAuthorize() {
        pendingCallback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data == null ? null : data.getStringExtra("tk");
        String secret = data == null ? null : data.getStringExtra("ts");
        if (resultCode == Activity.RESULT_OK && token != null && secret != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret),
                    data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            twitter.getLogger().log(Log.DEBUG, TAG, "authorize: signed in as " + session.getUserName());
            callback.success(new Result<>(session, null));
        } else {
            callback.failure(new TwitterException("Authorize failed, resultCode: " + resultCode));
        }
    }
}
