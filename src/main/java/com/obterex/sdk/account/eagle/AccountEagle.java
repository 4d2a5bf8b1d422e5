package com.obterex.sdk.account.eagle;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.tool.util.FunJson;

import org.json.JSONObject;

/**
 * Account analytics: each sign-in result becomes one event, written to the log under
 * {@link #LOG_TAG}.
 */
public class AccountEagle {

    public static final String LOG_TAG = "sdk-log-account-eagle";

    /**
     * The token itself is not put in the event, only whether there is one, so sign-in secrets
     * stay out of the log.
     */
    public static JSONObject authInfo(ObterexAccountType type, String id, String token) {
        JSONObject authInfo = new JSONObject();
        FunJson.put(authInfo, "account_type", type.name());
        FunJson.put(authInfo, "social_id", id);
        FunJson.put(authInfo, "has_token", !TextUtils.isEmpty(token));
        return authInfo;
    }

    public static void socialAuth(JSONObject authInfo, boolean success, int code, String msg) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "event", "social_auth");
        FunJson.put(event, "auth_info", authInfo);
        FunJson.put(event, "success", success);
        FunJson.put(event, "code", code);
        FunJson.put(event, "msg", msg);
        Log.i(LOG_TAG, event.toString());
    }
}
