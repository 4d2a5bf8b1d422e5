/*
 * Registers and drives a set of push helpers listed in a module config, each found by name through
 * reflection. initialize reads the "adapters" array and resolves each name to a helper singleton
 * with getHelper. It then passes that helper the config object stored under the same lowercased
 * key and keeps it in caffeineHelpers. onStart and onUserLogin forward to every helper in that
 * map. setModuleInitialized(false) resets and empties the map so that a later initialize can
 * rebuild it.
 */
package com.obterex.sdk.caffeine;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {
  private static final String LOG_TAG = "ObterexCaffeine";
  /**
   * Created eagerly when the class loads; with the private constructor, getInstance always returns
   * this one object.
   */
  private static final ObterexCaffeine instance = new ObterexCaffeine();

  public static ObterexCaffeine getInstance() {
    return instance;
  }

  /**
   * Keyed by the lowercased adapter name, which is also the key of that helper's config object in
   * moduleConfig.
   */
  private Map<String, BaseCaffeineHelper> caffeineHelpers = new HashMap<>();

  private ObterexCaffeine() {
  }

  @Override
  public void initialize(JSONObject moduleConfig) throws Exception {
    if (isModuleInitialized()) {
      return;
    }
    try {
      // Any failure ends the loop and is only logged, so the module stays uninitialized. Helpers
      // registered before the failing entry remain in the map.
      JSONArray helpers = moduleConfig.getJSONArray("adapters");
      for (int i = 0; i < helpers.length(); i++) {
        String name = helpers.getString(i).toLowerCase();
        JSONObject config = moduleConfig.getJSONObject(name);
        BaseCaffeineHelper helper = getHelper(name);
        helper.initialize(config);
        caffeineHelpers.put(name, helper);
      }
      KGLog.i(LOG_TAG, "Enabled helpers: " + caffeineHelpers.keySet());
      this.moduleConfig = moduleConfig;
      moduleInitialized = true;
    } catch (Exception e) {
      Log.e(LOG_TAG, "Caffeine module initialize failed", e);
    }
  }

  @Override
  public void setModuleInitialized(boolean moduleInitialized) {
    try {
      super.setModuleInitialized(moduleInitialized);
      // Only a reset to false touches the helpers. Each one is reset before the map is cleared, so
      // none is left running but unreachable.
      if (!moduleInitialized) {
        for (BaseCaffeineHelper b : caffeineHelpers.values()) {
          b.setModuleInitialized(false);
        }
        caffeineHelpers.clear();
      }
    } catch (Throwable e) {
      Log.w(LOG_TAG, "setModuleInitialized error", e);
    }
  }

  // com.obterex.sdk.caffeine.<helperName>.Obterex<HelperName>Helper
  private BaseCaffeineHelper getHelper(String name)
          throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    name = name.toLowerCase();
    // Builds the class name from the lowercased name: "fcm" gives
    // com.obterex.sdk.caffeine.fcm.ObterexFcmHelper. The class must expose a static getInstance.
    String className = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper", name,
            Character.toUpperCase(name.charAt(0)), name.substring(1));
    return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
  }

  @Override
  public void onStart() {
    for (String key : caffeineHelpers.keySet()) {
      caffeineHelpers.get(key).onStart();
    }
  }

  @Override
  public boolean isUserLoginRequired() {
    return false;
  }

  @Override
  public void onUserLogin(final String userId) {
    for (String key : caffeineHelpers.keySet()) {
      caffeineHelpers.get(key).onUserLogin(userId);
    }
  }
}
