/*
 * Turns each Google Play payment step into one JSON event and writes it to the Android log as an
 * info line. event starts every object with its name, result adds the fields shared by payment,
 * verify and consume, and log writes the text. Unlike PayEagle there is no trace ID, so the events
 * of one order are linked only by product_id, payload and iap_order_id.
 */
package com.obterex.sdk.payment.googleiab.utils;

import android.util.Log;

import com.obterex.sdk.tool.util.FunJson;

import org.json.JSONObject;

/**
 * BI events of the Google Play payment: each call becomes one event, written to the log under
 * {@link #LOG_TAG}.
 */
public class BiUtil {

    public static final String LOG_TAG = "sdk-log-gp-pay-bi";

    /**
     * The product IDs are logged as the single string given, not as a JSON array.
     */
    public static void productList(String productIds) {
        JSONObject event = event("gp_product_list");
        FunJson.put(event, "product_ids", productIds);
        log(event);
    }

    public static void initProducts(boolean success, String availableProducts) {
        JSONObject event = event("gp_init_products");
        FunJson.put(event, "success", success);
        FunJson.put(event, "available_products", availableProducts);
        log(event);
    }

    /**
     * The billing call's own code and message are kept in billing_code and billing_msg, apart from
     * code and msg, so a failure can be traced to either result.
     */
    public static void payment(boolean success, int code, String msg, String productId, String payload, int billingCode, String billingMsg, String iapOrderId) {
        JSONObject event = result("gp_payment", success, code, msg, productId, payload, iapOrderId);
        FunJson.put(event, "billing_code", billingCode);
        FunJson.put(event, "billing_msg", billingMsg);
        log(event);
    }

    public static void verify(boolean success, int code, String msg, String productId, String payload, String iapOrderId) {
        log(result("gp_verify", success, code, msg, productId, payload, iapOrderId));
    }

    public static void consume(boolean success, int code, String msg, String productId, String payload, String iapOrderId) {
        log(result("gp_consume", success, code, msg, productId, payload, iapOrderId));
    }

    /**
     * Shared by the three order steps, so their events carry the same field names.
     */
    private static JSONObject result(String name, boolean success, int code, String msg, String productId, String payload, String iapOrderId) {
        JSONObject event = event(name);
        FunJson.put(event, "success", success);
        FunJson.put(event, "code", code);
        FunJson.put(event, "msg", msg);
        FunJson.put(event, "product_id", productId);
        FunJson.put(event, "payload", payload);
        FunJson.put(event, "iap_order_id", iapOrderId);
        return event;
    }

    private static JSONObject event(String name) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "event", name);
        return event;
    }

    /**
     * Each event becomes one log line holding its JSON text.
     */
    private static void log(JSONObject event) {
        Log.i(LOG_TAG, event.toString());
    }
}
