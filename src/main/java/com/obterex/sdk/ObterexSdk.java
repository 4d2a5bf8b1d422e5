package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.tool.util.FPTool;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.core.Version;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The SDK entry. It holds the modules (each registers itself when created) and the payment
 * helpers, and hands them the activity lifecycle and the user login; only initialized ones get
 * them.
 */
public class ObterexSdk {

    static {
        Version.print();
    }

    /**
     * Google client ids keyed by package channel; when it has the current channel, that id
     * replaces the one in the Google sign-in config.
     */
    public static JSONObject googleClientIdJobj;

    /**
     * When set, the payment server address used instead of the payment config's.
     */
    public static String paymentServerEndpointV2;

    private static final List<BaseModule> modules = new CopyOnWriteArrayList<>();
    private static final List<BasePaymentHelper> paymentHelpers = new CopyOnWriteArrayList<>();

    static void addModule(BaseModule module) {
        modules.add(module);
    }

    public static void addPaymentHelper(BasePaymentHelper helper) {
        paymentHelpers.add(helper);
    }

    /**
     * The "package_channel" meta-data of the application, or null when it has none.
     */
    public static String getPackageChannel() {
        Context context = FPTool.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("package_channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The user has signed in: it becomes the current user, and the modules are told.
     */
    public static void onUserLogin(String userId) {
        ContextUtils.setCurrentUser(userId);
        for (BaseModule module : modules) {
            if (module.isModuleInitialized()) {
                module.onUserLogin(userId);
            }
        }
    }

    public static void onStart() {
        for (BaseModule module : modules) {
            if (module.isModuleInitialized()) {
                module.onStart();
            }
        }
        for (BasePaymentHelper helper : paymentHelpers) {
            if (helper.isHelperInitialized()) {
                helper.onStart();
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : modules) {
            if (module.isModuleInitialized()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void onDestroy() {
        for (BaseModule module : modules) {
            if (module.isModuleInitialized()) {
                module.onDestroy();
            }
        }
        for (BasePaymentHelper helper : paymentHelpers) {
            if (helper.isHelperInitialized()) {
                helper.onDestroy();
            }
        }
    }

    /**
     * Reports a verified payment to BI; data is what the payment server answered for the order.
     */
    public static void logPayment(String productId, String orderId, String payload, JSONObject data) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "product_id", productId);
        FunJson.put(params, "order_id", orderId);
        FunJson.put(params, "payload", payload);
        FunJson.put(params, "data", data);
        ObterexBi.getInstance().traceEvent("payment", params);
    }
}
