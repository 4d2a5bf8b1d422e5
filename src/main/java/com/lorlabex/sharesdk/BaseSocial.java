package com.lorlabex.sharesdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of a platform module (com.lorlabex.sharesdk.&lt;type&gt;.KG&lt;Name&gt;Helper), made by
 * KGShareSDK through reflection.
 */
public abstract class BaseSocial {

    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAILED  = 1;

    /**
     * Result of one share: the platform name and SHARE_SUCCESS or SHARE_FAILED.
     */
    public interface OnShareCallback {
        void onShareResult(String platform, int result);
    }

    /**
     * Empty until initWithConfig runs.
     */
    protected JSONObject config = new JSONObject();

    public void initWithConfig(JSONObject config) {
        this.config = config;
    }

    public abstract void auth(Map<String, String> mapParam);

    public abstract void share(Map<String, Object> mapParam, OnShareCallback callback);
}
