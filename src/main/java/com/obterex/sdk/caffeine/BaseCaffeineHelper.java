package com.obterex.sdk.caffeine;

import com.obterex.sdk.bi.ObterexBi;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the push helpers (com.obterex.sdk.caffeine.&lt;name&gt;.Obterex&lt;Name&gt;Helper) that
 * ObterexCaffeine loads.
 */
public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        helperInitialized = moduleInitialized;
    }

    public void onStart() {
    }

    public void onUserLogin(String userId) {
    }

    /**
     * Reports a received push message (its data payload) to BI.
     */
    public static void biReceivedRemoteMessage(Map<String, String> data) {
        ObterexBi.getInstance().traceEvent("push_received", new JSONObject(data));
    }
}
