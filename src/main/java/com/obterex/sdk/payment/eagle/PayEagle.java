/*
 * Builds one JSON event per payment step and writes it to the Android log as a single info line.
 * buildPayInfo makes the order part, which later steps take as payInfo so all events of one
 * payment carry the same pay_info. result adds the shared event, success, code and msg fields, and
 * log stamps the trace ID as the last step. createTraceId has to run before a payment's first
 * event, because log reads whichever trace ID was set most recently.
 */
package com.obterex.sdk.payment.eagle;

import android.util.Log;

import com.obterex.sdk.tool.util.FunJson;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Payment analytics: each step of a payment becomes one event, written to the log under
 * {@link #LOG_TAG}. Events of one payment share the trace ID made by {@link #createTraceId()}.
 */
public class PayEagle {

    public static final String LOG_TAG = "sdk-log-pay-eagle";

    /**
     * Shared by all threads and read on every log call. It is null until createTraceId first runs,
     * and each later call replaces it, so events logged after that belong to the new trace.
     */
    private static volatile String traceId;

    public static void createTraceId() {
        traceId = UUID.randomUUID().toString();
    }

    /**
     * The result is the payInfo argument that payStart, purchase, verify, consume and payEnd take.
     */
    public static JSONObject buildPayInfo(String payChannel, String productId, String payload, String amount, String currency) {
        JSONObject payInfo = new JSONObject();
        FunJson.put(payInfo, "pay_channel", payChannel);
        FunJson.put(payInfo, "product_id", productId);
        FunJson.put(payInfo, "payload", payload);
        FunJson.put(payInfo, "amount", amount);
        FunJson.put(payInfo, "currency", currency);
        return payInfo;
    }

    /**
     * Init is not tied to an order, so pay_info is null here. The channel and the unavailable
     * product list sit at the event's top level instead.
     */
    public static void init(String payChannel, String unavailableProducts, boolean success, int code, String msg) {
        JSONObject event = result("pay_init", null, success, code, msg);
        FunJson.put(event, "pay_channel", payChannel);
        FunJson.put(event, "unavailable_products", unavailableProducts);
        log(event);
    }

    /**
     * Only this step has no outcome, so it carries no success, code or msg fields.
     */
    public static void payStart(JSONObject payInfo) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "event", "pay_start");
        FunJson.put(event, "pay_info", payInfo);
        log(event);
    }

    public static void purchase(JSONObject payInfo, boolean success, int code, String msg) {
        log(result("pay_purchase", payInfo, success, code, msg));
    }

    /**
     * The server's status goes into the event's code field, while the HTTP status of the call is
     * kept apart under http_code. For example, an event can show http_code 200 and still have a
     * failing code.
     */
    public static void verify(JSONObject payInfo, String url, boolean success, int httpCode, int status, String msg) {
        JSONObject event = result("pay_verify", payInfo, success, status, msg);
        FunJson.put(event, "url", url);
        FunJson.put(event, "http_code", httpCode);
        log(event);
    }

    public static void consume(JSONObject payInfo, boolean success, int code, String msg) {
        log(result("pay_consume", payInfo, success, code, msg));
    }

    public static void payEnd(JSONObject payInfo, boolean success, int code, String msg) {
        log(result("pay_end", payInfo, success, code, msg));
    }

    private static JSONObject result(String name, JSONObject payInfo, boolean success, int code, String msg) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "event", name);
        FunJson.put(event, "pay_info", payInfo);
        FunJson.put(event, "success", success);
        FunJson.put(event, "code", code);
        FunJson.put(event, "msg", msg);
        return event;
    }

    /**
     * trace_id is added at logging time, so it is the trace current when the event is written, not
     * when it was built.
     */
    private static void log(JSONObject event) {
        FunJson.put(event, "trace_id", traceId);
        Log.i(LOG_TAG, event.toString());
    }
}
