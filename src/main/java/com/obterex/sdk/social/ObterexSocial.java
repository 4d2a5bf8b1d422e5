/*
 * A singleton module. On initialize it loads one sign-in helper by reflection for each name in the
 * config's adapters list, and initializes that helper with the config object stored under the
 * lowercased name. The same configs are gathered into one object for the share SDK. All share SDK
 * results arrive at a single dispatcher, which hands each result to the callback registered for
 * its platform. Activity results and destroy calls are forwarded to every loaded helper, and
 * turning the module off empties the helper map.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.util.Log;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGLog;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The social module: the sign-in helpers named in the "adapters" list, and the share SDK, which
 * gets each adapter's config under the adapter's name. Each share SDK result goes to the callback
 * registered for its platform.
 */
public class ObterexSocial extends BaseModule {
    private static final String LOG_TAG = "ObterexSocial";
    private static final ObterexSocial instance = new ObterexSocial();

    public static ObterexSocial getInstance() {
        return instance;
    }

    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();
    /**
     * Keyed by platform name. Registering again for the same platform replaces the earlier
     * callback.
     */
    private final Map<String, OnShareSDKCallback> shareSDKCallbacks = new ConcurrentHashMap<>();

    private final OnShareSDKCallback shareSDKCallback = new OnShareSDKCallback() {
        @Override
        public void onShareSDKCallback(JSONObject json) {
            // The platform is data.platform, or the result's own "platform".
            JSONObject data = json.optJSONObject("data");
            // The platform in data is used only when data has that key. For example,
            // {"data":{"platform":"x"},"platform":"y"} goes to x. If neither object has a
            // platform, it is null and the result is dropped with a warning.
            String platform = data != null && data.has("platform") ? data.optString("platform") : json.optString("platform", null);
            OnShareSDKCallback callback = platform == null ? null : shareSDKCallbacks.get(platform);
            if (callback == null) {
                KGLog.w(LOG_TAG, "No callback registered for the shareSDK result: ", json);
                return;
            }
            callback.onShareSDKCallback(json);
        }
    };

    private ObterexSocial() {
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // A call after a successful initialize returns at once, so helpers are not loaded twice.
        if (isModuleInitialized()) {
            return;
        }
        try {
            // Any exception in this block, such as a missing key or a missing helper class, is
            // caught below. In that case the module stays uninitialized and the share SDK is not
            // set up, but helpers added before the failure stay in the map.
            JSONArray helpers = moduleConfig.getJSONArray("adapters");
            JSONObject shareConfig = new JSONObject();
            for (int i = 0; i < helpers.length(); i++) {
                // Names are lowercased first. So "Abc" reads the config under "abc" and loads the
                // class whose name ends in AbcHelper.
                String name = helpers.getString(i).toLowerCase();
                JSONObject config = moduleConfig.getJSONObject(name);
                BaseSocialHelper helper = getHelper(name);
                helper.initialize(config);
                socialHelpers.put(name, helper);
                shareConfig.put(name, config);
            }
            // The share SDK is set up once, after all helpers, with every adapter's config and the
            // single dispatcher callback.
            KGShareSDK.getInstance().initWithConfig(shareConfig, shareSDKCallback);
            KGLog.i(LOG_TAG, "Enabled helpers: " + socialHelpers.keySet());
            // The config and the flag are set only after every step above has succeeded.
            this.moduleConfig = moduleConfig;
            moduleInitialized = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Social module initialize failed", e);
        }
    }

    @Override
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            // Both values go through super first. Turning off also marks each helper uninitialized
            // and empties the map, so later activity results and destroy calls reach no helper.
            // Any Throwable is logged as a warning and not rethrown.
            super.setModuleInitialized(moduleInitialized);
            if (!moduleInitialized) {
                for (BaseSocialHelper b : socialHelpers.values()) {
                    b.setInitialized(false);
                }
                socialHelpers.clear();
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "setModuleInitialized error", e);
        }
    }

    // com.obterex.sdk.social.<helperName>.Obterex<HelperName>Helper
    private BaseSocialHelper getHelper(String name)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The class name is the lowercased name as package plus the name with its first letter
        // upper-cased; for example "abc" gives package abc and a class ending in AbcHelper. An
        // empty name throws from charAt(0).
        name = name.toLowerCase();
        String className = String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper", name,
                Character.toUpperCase(name.charAt(0)), name.substring(1));
        // The helper is returned by the class's public static no-argument getInstance. A result
        // that is not a BaseSocialHelper fails the cast with ClassCastException.
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    public void registerShareSDKCallback(String platform, OnShareSDKCallback callback) {
        shareSDKCallbacks.put(platform, callback);
    }

    public void unregisterShareSDKCallback(String platform) {
        shareSDKCallbacks.remove(platform);
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onDestroy();
        }
    }
}
