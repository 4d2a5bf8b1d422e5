package com.obterex.sdk.caffeine.gcm;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

/**
 * The FCM push helper. It keeps the campaign fields of the last received message and the current
 * FCM token, and reports the token with the signed-in user to BI.
 */
public class ObterexGcmHelper extends BaseCaffeineHelper {

    private static final ObterexGcmHelper instance = new ObterexGcmHelper();

    public static ObterexGcmHelper getInstance() {
        return instance;
    }

    public String campaignId;
    public String notifId;
    public String notifName;
    public String messageSource;

    private String fcmToken;

    private ObterexGcmHelper() {
    }

    @Override
    public void initialize(JSONObject config) {
        if (isHelperInitialized()) {
            return;
        }
        helperConfig = config;
        helperInitialized = true;
    }

    public void fcmTokenRefresh(String token) {
        fcmToken = token;
        reportToken(ContextUtils.getCurrentUser().getUid());
    }

    @Override
    public void onUserLogin(String userId) {
        reportToken(userId);
    }

    private void reportToken(String userId) {
        if (fcmToken == null) {
            return;
        }
        JSONObject params = new JSONObject();
        FunJson.put(params, "uid", userId);
        FunJson.put(params, "fcm_token", fcmToken);
        ObterexBi.getInstance().traceEvent("push_token", params);
    }
}
