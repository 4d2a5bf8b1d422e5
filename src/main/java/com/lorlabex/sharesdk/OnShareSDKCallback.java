package com.lorlabex.sharesdk;

import org.json.JSONObject;

/**
 * Receives each result of the share SDK (share, auth) as one JSON object.
 */
public interface OnShareSDKCallback {

    void onShareSDKCallback(JSONObject json);
}
