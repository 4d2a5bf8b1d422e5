/*
 * Signs users in to Twitter by one of two routes and reports each outcome both to
 * AccountEagle.socialAuth and to the caller's ObterexCallback. login prefers the Twitter SDK when
 * its classes are present, the module config does not ask for a webview, and initialize supplied a
 * consumer key and secret. Otherwise it registers a one-shot callback with ObterexSocial and asks
 * KGShareSDK to authenticate. Either route packs the OAuth token and secret into Base64-encoded
 * JSON used as the user's token, and the SDK route needs activity results forwarded to
 * onActivityResult so authClient can finish.
 */
package com.obterex.sdk.social.twitter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.social.SocialUser;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.obterex.sdk.tool.util.FunJson;
import com.lorlabex.tools.KGLog;
import com.obterex.sdk.tool.util.FPTool;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dw.sdk.social.twitter.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: Twitter相关
 *
 */

public class ObterexTwitterHelper extends BaseSocialHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ObterexTwitterHelper instance;

    public static ObterexTwitterHelper getInstance() {
        if (null == instance) {
            instance = new ObterexTwitterHelper();
        }
        return instance;
    }

    public ObterexTwitterHelper() {
        // Each construction prints the module's version through Version.
        Version.print();
    }

    /**
     * Credentials for the Twitter SDK route; loginByTWSdk takes that route only when the key and
     * secret are both non-empty.
     */
    String oauth_consumer_key;
    String oauth_consumer_secret;
    String callback_url;

    @Override
    public void initialize(JSONObject config) {
        // The keys are read on every call, even after initialization, and a missing key keeps its
        // earlier value: a config holding only callback_url changes that field alone. A null or
        // empty config leaves all three untouched.
        if (null != config && config.length() > 0) {
            oauth_consumer_key = config.optString("oauth_consumer_key", oauth_consumer_key);
            oauth_consumer_secret = config.optString("oauth_consumer_secret", oauth_consumer_secret);
            callback_url = config.optString("callback_url", callback_url);
        }

        if (isHelperInitialized()) {
            return;
        }

        // Only the first call stores helperConfig, so later configs update the credentials but not
        // helperConfig.
        helperConfig = config;
        helperInitialized = true;
    }

    @Override
    public String getPlatformName() {
        return "twitter";
    }

    @Override
    public boolean isUserLoggedIn() {
        return false;
    }

    @Override
    public void login(final ObterexCallback callback) {
        // The order matters. The class check runs first, so useTwitterSdk and loginByTWSdk never
        // touch Twitter classes when the library is absent. loginByTWSdk returns false without
        // credentials, which falls through to ShareSDK.
        if (hasTwitterSdk() && useTwitterSdk() && loginByTWSdk(callback)) {
            return;
        }
        // Registered before auth is requested, so a reply cannot arrive with no handler. The
        // callback unregisters itself on its first reply, so each registration delivers one
        // result.
        ObterexSocial.getInstance().registerShareSDKCallback(getPlatformName(), new OnShareSDKCallback() {
            @Override
            public void onShareSDKCallback(JSONObject json) {
                KGLog.i("[sdk-log]", "[ObterexTwitterHelper|login|onShareSDKCallback]==> code: " + json.optInt("code"));
                ObterexSocial.getInstance().unregisterShareSDKCallback(getPlatformName());
                try {
                    int code = json.getInt("code");
                    // Code 0 with type "auth" is the signed-in user and 1002 the user's cancel. Any
                    // other result, code 0 with another type included, fails the login.
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        if ("auth".equals(data.getString("type"))) {
                            JSONObject socialVerifyInfo = data.getJSONObject("social_verify_info");
                            JSONObject jo = new JSONObject();
                            FunJson.put(jo, "oauth_token", socialVerifyInfo.getString("oauth_token"));
                            FunJson.put(jo, "oauth_token_secret", socialVerifyInfo.getString("oauth_token_secret"));
                            // The token is a JSON object with oauth_token and oauth_token_secret
                            // keys, Base64-encoded without line breaks. loginByTWSdk builds the
                            // same shape from the SDK session.
                            String twitterToken = Base64.encodeToString(jo.toString().getBytes(), Base64.NO_WRAP);

                            JSONObject socialInfo = data.getJSONObject("social_info");
                            // optString gives an empty string when user_id or screen_name is
                            // missing. A missing section or token instead throws and reaches the
                            // catch below.
                            String id = socialInfo.optString("user_id");
                            String name = socialInfo.optString("screen_name");

                            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, id, twitterToken),true,0, "ok");

                            callback.onSuccess(new SocialUser(id, null, name, null, null, twitterToken).toJson());
                        } else {
                            // Thrown so that a code-0 reply of another type is handled by the same
                            // catch as malformed data.
                            throw new JSONException("not an auth result: " + data);
                        }
                    } else if (code == 1002) {
                        int errorCode = ObterexError.TwitterUserCanceledAction.getIntValue();
                        String errorMsg = ObterexError.TwitterUserCanceledAction.getErrorMsg();

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null),false, errorCode, errorMsg);

                        callback.onError(ObterexError.TwitterUserCanceledAction);
                    } else { // 1001, or any other code
                        int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                        String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null),false, errorCode, errorMsg);

                        callback.onError(ObterexError.TwitterGetUserDataFailed);
                    }
                } catch (JSONException e) {
                    // Any parse failure, such as a missing data, social_verify_info or token
                    // field, reports TwitterGetUserDataFailed, the same as an unknown code.
                    KGLog.w("[sdk-log]", "[ObterexTwitterHelper|onShareSDKCallback]==> shareSDK callback data parse failed", e);
                    int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                    String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();

                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null),false, errorCode, errorMsg);

                    callback.onError(ObterexError.TwitterGetUserDataFailed);
                }
            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("social_type", getPlatformName());
        KGShareSDK.getInstance().auth(map);

    }

    @Override
    public void logout() {

    }

    private TwitterAuthClient authClient;

    /**
     * Probes for the Twitter SDK by class name. Catching Throwable also covers linkage errors, so
     * a missing or broken library yields false instead of crashing.
     */
    boolean hasTwitterSdk() {
        try {
            Class.forName("com.twitter.sdk.android.core.Twitter");
            return true;
        } catch (Throwable _ignore) {
        }
        return false;
    }

    public boolean loginByTWSdk(ObterexCallback callback) {
        if (!TextUtils.isEmpty(oauth_consumer_key) && !TextUtils.isEmpty(oauth_consumer_secret)) {
            // Twitter.initialize and the auth client are set up only on the first SDK login;
            // credentials changed by a later initialize do not reach the existing client.
            if (null == authClient) {
                final TwitterAuthConfig config = new TwitterAuthConfig(oauth_consumer_key, oauth_consumer_secret, callback_url);
                Twitter.initialize(new TwitterConfig.Builder(FPTool.getTopActivity()).logger(new DefaultLogger(Log.VERBOSE))
                        .twitterAuthConfig(config).debug(KGLog.isLogD()).build());
                authClient = new TwitterAuthClient();
            }

            // The true returned below means the request was started, not that it succeeded; the
            // outcome reaches callback asynchronously through success or failure.
            authClient.authorize(FPTool.getTopActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    if (null != twitterSessionResult.data) {
                        JSONObject jo = new JSONObject();
                        FunJson.put(jo, "oauth_token", twitterSessionResult.data.getAuthToken().token);
                        FunJson.put(jo, "oauth_token_secret", twitterSessionResult.data.getAuthToken().secret);
                        String twitterToken = Base64.encodeToString(jo.toString().getBytes(),
                                Base64.NO_WRAP);

                        // The numeric user id becomes a string by concatenation onto an empty
                        // string, so 12345 becomes "12345".
                        final String userId = "" + twitterSessionResult.data.getUserId();
                        final String userName = twitterSessionResult.data.getUserName();

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, userId, twitterToken),
                                true,
                                0,
                                "ok");

                        callback.onSuccess(new SocialUser(userId, null, userName, null, null, twitterToken).toJson());
                    } else {
                        int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                        String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null),
                                false, errorCode, errorMsg);

                        callback.onError(ObterexError.TwitterGetUserDataFailed);
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    // When the SDK reports that an authorization is already running, the pending
                    // one is cancelled and authorize restarts with this same callback, so the
                    // retried result also arrives here. Every other failure, including a null
                    // exception, reports TwitterGetUserDataFailed.
                    if (null != e && "Authorize already in progress.".equals(e.getMessage())) {
                        authClient.cancelAuthorize();
                        authClient.authorize(FPTool.getTopActivity(), this);
                    } else {
                        KGLog.w("[sdk-log]", "[ObterexTwitterHelper|onShareSDKCallback]==> shareSDK callback data parse failed", e);
                        int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                        String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null),
                                false, errorCode, errorMsg);
                        callback.onError(ObterexError.TwitterGetUserDataFailed);
                    }
                }
            });
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only when its request code matches authClient's, and nothing is
        // forwarded until the first SDK login creates authClient.
        if (null != authClient && requestCode == authClient.getRequestCode()) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cached routing decision; null means it has not been decided yet.
     */
    private Boolean useTwitterSdk;

    private boolean useTwitterSdk() {
        if (null != useTwitterSdk) {
            return useTwitterSdk;
        }
        // Without the twitter_use_webview key the value is true, so the SDK route is used, and
        // setting the key to true selects ShareSDK. With no module config the method returns false
        // without caching, so the next call checks again.
        JSONObject moduleConfig = ObterexAccount.getInstance().getModuleConfig();
        if (null != moduleConfig) {
            useTwitterSdk = !moduleConfig.optBoolean("twitter_use_webview", false);
            return useTwitterSdk;
        }
        return false;
    }
}
