/*
 * Keeps one shared registry of platform share modules keyed by social type, and routes auth, share
 * and window messages to them. initWithConfig fills the registry from a JSON object and stores the
 * result callback. getSocialInstance looks a type up in the registry or else builds a module from
 * a class path derived from the type. share either opens the KGShareView picker or hands the
 * request straight to one module, and both paths accept at most one call per second. Results go
 * out as a JSON envelope from buildShareResultJson.
 */
package com.lorlabex.sharesdk;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.obterex.sdk.tool.util.FunJson;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGShareSDK {

    public static final String _TAG             = "[sdk-log-shareSdk]";
    public static final String WINDOW_GROUP_ID  = KGShareSDK.class.getName();

    /**
     * Created lazily by getInstance on first use. It holds the registry, the callback and the
     * throttle time.
     */
    private static KGShareSDK INSTANCE;

    /**
     * Each init and each accepted share call replaces this. Result delivery reads the field when
     * the result arrives, so the latest caller's callback wins.
     */
    private OnShareSDKCallback mCallback;

    private long lastClickTime;
    private ArrayMap<String, BaseSocial> baseSocials = new ArrayMap<>();

    private KGShareSDK() {}

    public static KGShareSDK getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new KGShareSDK();
        }

        return INSTANCE;
    }

    public void initWithConfig(JSONObject config, OnShareSDKCallback callback) {
        KGLog.i(_TAG, "[KGShareSDK|initWithConfig]==> config: ", config);

        this.mCallback = callback;
        try {
            Iterator<String> iterator = config.keys();
            while (iterator.hasNext()) {

                String key = iterator.next();
                JSONObject socialConfig = config.getJSONObject(key);
                // Removing the entry first means getSocialInstance cannot return the old module,
                // so each key gets a fresh instance set up with its new config. If getJSONObject
                // throws for a key, the loop stops and later keys are not loaded, while earlier
                // keys stay registered.
                baseSocials.remove(key);

                BaseSocial baseSocial = getSocialInstance(key);
                if (baseSocial != null) {
                    baseSocial.initWithConfig(socialConfig);
                    baseSocials.put(key, baseSocial);
                }
            }

        }
        catch (Exception e) {
            KGLog.w(_TAG, "[KGShareSDK|initWithConfig]==> init shareSDK failed", e);
        }
    }

    public void auth(Map<String, String> mapParam) {
        // An empty registry means init loaded no module, so auth returns without any callback.
        if (baseSocials.isEmpty()) {
            KGLog.w(_TAG, "[KGShareSDK|auth]==> not found BaseSocial impl");
            return;
        }

        KGLog.i(_TAG, "[KGShareSDK|auth]==> params: ", mapParam.toString());
        // A type missing from the registry is still built from its class path, but that instance
        // is not cached.
        BaseSocial baseSocial = getSocialInstance(mapParam.get("social_type"));
        if (baseSocial != null) baseSocial.auth(mapParam);
    }

    public void share(JSONArray config, Map<String, Object> mapParam, OnShareSDKCallback callback) {
        final long nowTime = SystemClock.elapsedRealtime();

        // Example: a share accepted at 5000 ms and a new call at 5800 ms give 800 < 1000, so the
        // call returns and its callback is never invoked.
        if (nowTime - lastClickTime < 1000) {
            return;
        }

        // While a share window is open, further calls are ignored and the throttle time is not
        // updated.
        if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            mCallback = callback;
            lastClickTime = nowTime;
            KGShareView.show(config, mapParam);
        }
    }

    public void share(String socialType, Map<String, Object> mapParam, OnShareSDKCallback callback) {
        final long nowTime = SystemClock.elapsedRealtime();

        if (nowTime - lastClickTime < 1000) {
            return;
        }

        if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            // A type with no platform module fails at once, and does not hold the next share.
            BaseSocial baseSocial = getSocialInstance(socialType);
            if (baseSocial == null) {
                KGLog.w(_TAG, "[KGShareSDK|share]==> not found BaseSocial impl: ", socialType);
                callback.onShareSDKCallback(buildShareResultJson(socialType, BaseSocial.SHARE_FAILED));
                return;
            }
            mCallback = callback;
            lastClickTime = nowTime;
            baseSocial.share(mapParam, (platform, result) -> {

                mCallback.onShareSDKCallback(buildShareResultJson(platform, result));
            });
        }

    }

    public void sendMessageToSdk(String event) {
        KGLog.i(_TAG, "[KGShareSDK|sendMessageToSdk]==> ", event);

        final JSONObject  eventJson = FunJson.toJObject(event);
        // Only the closeShareWindow method is acted on; any other event is just logged.
        if ("closeShareWindow".equals(eventJson.optString("method"))) {
            KGWindowManager.closeWindow(WINDOW_GROUP_ID, KGShareView.class.getName());
        }

    }

    public OnShareSDKCallback getCallback() {
        return mCallback;
    }

    public BaseSocial getSocialInstance(String socialType) {
        if (TextUtils.isEmpty(socialType)) {
            return null;
        }

        BaseSocial baseSocial = baseSocials.get(socialType);
               baseSocial = baseSocial != null ? baseSocial : (BaseSocial) createInstance(socialType);

        return baseSocial;
    }

    private Object createInstance(String socialType) {
        socialType = socialType.toLowerCase(Locale.ENGLISH);
        // Example: "Twitter" becomes com.lorlabex.sharesdk.twitter.KGTwitterHelper.
        String clazzPath = "com.lorlabex.sharesdk." + socialType + ".KG" + obtainModuleName(socialType) + "Helper";
        KGLog.i(_TAG, "[KGShareSDK|createInstance]==> create instance: ", clazzPath);

        return KGTools.create(clazzPath);
    }

    private String obtainModuleName(String socialType) {

        String moduleName = null;
        // A type not listed here returns null, which the concatenation writes as the text null
        // inside the class name.
        switch (socialType) {
            case "discord"      : moduleName = "Discord";     break;
            case "twitter"      : moduleName = "Twitter";     break;
            case "system"       : moduleName = "SystemShare"; break;
            case "vk"           : moduleName = "VK";          break;
            case "facebook"     : moduleName = "Facebook";    break;
            case "instagram"    : moduleName = "Instagram";   break;
            case "kakaostory"   : moduleName = "KakaoStory";  break;
        }

        return moduleName;
    }

    public static final int ERR_TWITTER_AUTH_FAILED = 1001;
    public static final int ERR_TWITTER_USER_CANCEL = 1002;

    /**
     * The outer code is always 0 with message ok, so success or failure travels only in
     * data.result. For example, a missing module gives result BaseSocial.SHARE_FAILED inside a
     * code 0 envelope.
     */
    public static JSONObject buildShareResultJson(String type, int state) {
        JSONObject data = new JSONObject();
        FunJson.put(data, "sdkEvent", "share_result");
        FunJson.put(data, "platform", type);
        FunJson.put(data, "result", state);

        JSONObject result = new JSONObject();
        FunJson.put(result, "code", 0);
        FunJson.put(result, "message", "ok");
        FunJson.put(result, "type", "action");
        FunJson.put(result, "data", data);
        return result;
    }

}
