/*
 * Signs users in with Google Sign-In through a GoogleApiClient and reports each outcome both to
 * AccountEagle.socialAuth and to the caller's ObterexCallback. initialize builds and connects the
 * client once. login then opens the sign-in screen from the top activity, and the host must route
 * the activity result to onActivityResult, which turns the account into the SocialUser kept in
 * user. getUserData hands out that stored user, logout clears it and signs out, and
 * setInitialized(false) or onDestroy disconnect the client.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.tool.util.FPTool;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * 描述:Google+相关
 *
 */

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {
    static {
        // Runs once when the class is loaded and logs build identification under the CI_Version
        // tag before any instance exists.
        Log.d("CI_Version",
                "DW SDK lib:com.obterex.sdk.social.googleplus,Version:local-build,commitId:a58c3adbd36e7e7ddb615bcf4d5a8d63fd2e02b4,buildTime:2023.09.04-14:50:46");
    }

    private static final String LOG_TAG = "ObterexGoogleplusHelper";
    /**
     * Request code that tags the sign-in activity launched by login; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static final ObterexGoogleplusHelper instance = new ObterexGoogleplusHelper();

    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    private String clientId;    //Google+获取的clientId
    /**
     * Overwritten by each login and read by onActivityResult and onConnectionFailed, so a second
     * login before the first result sends the outcome to the newer callback.
     */
    private ObterexCallback loginCallback;
    private GoogleApiClient googleApiClient;
    /**
     * Holds the account from the last successful sign-in; it is null before then and after logout.
     */
    private SocialUser user;

    @Override
    public void initialize(JSONObject config) throws Exception {
        // A repeat call returns before reading config, so the client, clientId and helperConfig
        // from the first successful call stay in place.
        if (isHelperInitialized()) {
            return;
        }
        // 配置 Google Sign In
        // 使用完整的配置项
        clientId = config.getString("client_id");
        // The getString above throws when client_id is absent, and that exception leaves
        // initialize before helperInitialized is set. A per-channel id then overrides the config
        // value: with channel "a" and googleClientIdJobj holding key "a", that entry is used. Any
        // error here is only printed, and the config value stays.
        try {
            if (ObterexSdk.getPackageChannel() != null && ObterexSdk.googleClientIdJobj != null && ObterexSdk.googleClientIdJobj.has(ObterexSdk.getPackageChannel())) {
                clientId = ObterexSdk.googleClientIdJobj.getString(ObterexSdk.getPackageChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper] requestIdToken clientId = " + clientId);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(FPTool.getTopActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // connect is asynchronous; until it completes, isUserLoggedIn reports false and login
        // skips clearing the remembered account.
        googleApiClient.connect();
        helperConfig = config;
        // Set last, so an exception in any earlier step leaves the helper uninitialized and a
        // later initialize call tries again.
        helperInitialized = true;
    }

    @Override
    public void setInitialized(boolean isInitialized) {
        try {
            super.setInitialized(isInitialized);
            // Only the reset path tears down. The client is disconnected but kept, so
            // isUserLoggedIn turns false while login still has an object to build the intent from.
            if (!isInitialized) {
                clientId = null;
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            }
        } catch (Throwable e) {
            // Errors from the base class or from disconnect are logged and swallowed, so callers
            // never see them.
            Log.w(LOG_TAG, "setInitialized error", e);
        }
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }

    @Override
    public void login(ObterexCallback callback) {
        // Clears the remembered account so the sign-in screen lets the user pick an account again
        // instead of reusing the last one. That needs a connected client; while it is still
        // connecting, or after onDestroy, the sign-in screen opens all the same.
        if (googleApiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        loginCallback = callback;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back later through onActivityResult with RC_SIGN_IN, which then calls
        // loginCallback.
        FPTool.getTopActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public boolean isUserLoggedIn() {
        // True whenever the API client is connected, whether or not anyone has signed in.
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void getUserData(OnGoogleplusGetUserDataListener listener) {
        if (isUserLoggedIn()) {
            // user is set by a successful sign-in result and cleared by logout, so it can still be
            // null while the client is connected.
            listener.onSuccess(user);
        } else {
            int errorCode = ObterexError.GooglePlusCurrentPersonIsNull.getIntValue();
            String errorMsg = ObterexError.GooglePlusCurrentPersonIsNull.getErrorMsg();

            // When the client is disconnected, the failure is recorded with AccountEagle as an
            // unauthenticated GooglePlus attempt before the listener hears it.
            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);

            listener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
        }
    }

    @Override
    public void logout() {
        // Cleared before the asynchronous sign-out, so getUserData stops returning the old account
        // at once; the sign-out status is only logged.
        user = null;
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|logout|onResult]==> " + status.toString());
                    }
                });
    }

    // 连接失败时回调登录错误
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper|onConnectionFailed]==> onConnectionFailed: " + connectionResult);
        // Uses the same error as a failed sign-in result in onActivityResult, so callers cannot
        // tell the two cases apart.
        int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
        String errorMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();

        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);

        loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,
                "[ObterexGoogleplusHelper] onConnectionFailed = " + connectionResult.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|onActivityResult]==> " + requestCode);
        if (requestCode == RC_SIGN_IN) {
            // A null result and an unsuccessful one both go to the failure branch below.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                String userId = account.getId();
                String userDisplayName = account.getDisplayName();
                String userEmail = account.getEmail();
                String googleUserToken = account.getIdToken();
                // The photo URL is optional on the account, so a missing one becomes a null field
                // instead of a toString call on null.
                String personPhotoUrl = (account.getPhotoUrl() == null) ? null : account.getPhotoUrl().toString();
                user = new SocialUser(userId, personPhotoUrl, userDisplayName, null, userEmail, googleUserToken);
                KGLog.i(LOG_TAG, "Google Plus Login Success userId = " + userId);

                // Only this branch passes the user id and ID token to AccountEagle and marks the
                // attempt successful with code 0 and message "ok".
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, userId, googleUserToken), true,0, "ok");

                loginCallback.onSuccess(user.toJson());
            } else {
                int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
                String errorMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();

                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);

                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,
                        "[ObterexGoogleplusHelper] onActivityResult GoogleSignInResult result error");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects without clearing googleApiClient, so afterwards isUserLoggedIn reads false.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
