/*
 * Turns BI calls into JSON events and writes each one as a single info line to the Android log.
 * Every event gets its "event" name from event(), then either a level and message or the caller's
 * params, and log() writes it under LOG_TAG.
 */
package com.obterex.sdk.bi;

import android.util.Log;

import com.obterex.sdk.tool.util.FunJson;

import dw.sdk.bi.SdkInfo;

import org.json.JSONObject;

/**
 * BI of the SDK: each call becomes one event, written to the log under {@link #LOG_TAG}.
 */
public class ObterexBi {

    static {
        SdkInfo.print();
    }

    public static final String LOG_TAG = "sdk-log-bi";

    public enum SDKLogLevel {
        error
    }

    private static final ObterexBi instance = new ObterexBi();

    public static ObterexBi getInstance() {
        return instance;
    }

    private ObterexBi() {
    }

    public void traceSDKLogEvent(SDKLogLevel level, String msg) {
        JSONObject event = event("sdk_log");
        FunJson.put(event, "level", level.name());
        FunJson.put(event, "msg", msg);
        log(event);
    }

    public void traceEvent(String eventName, JSONObject params) {
        JSONObject event = event(eventName);
        // params is nested whole under "params", so the caller's keys never mix with "event".
        FunJson.put(event, "params", params);
        log(event);
    }

    private static JSONObject event(String name) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "event", name);
        return event;
    }

    private static void log(JSONObject event) {
        Log.i(LOG_TAG, event.toString());
    }
}
