/*
 * Null-tolerant wrappers over org.json. The parsers and opt getters return empty objects, empty
 * arrays, empty strings or caller defaults instead of throwing, and failures are only logged.
 * mergeNewJObject and clone copy top-level entries into new objects, so nested values are shared,
 * not duplicated. The generic helpers cast raw JSON values without a check, so a wrong element
 * type only shows up at the caller.
 */
package com.obterex.sdk.tool.util;

import android.text.TextUtils;

import com.obterex.sdk.tool.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunJson {

    private FunJson() {
    }

    /**
     * Never returns null: null, empty or unparseable input each give a new empty JSONObject.
     */
    public static JSONObject toJObject(String jsonObjectString) {
        if (!TextUtils.isEmpty(jsonObjectString)) {
            try {
                return new JSONObject(jsonObjectString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jsonObjectString, e);
            }
        }
        return new JSONObject();
    }

    public static JSONArray toJArray(String jsonArrayString) {
        if (!TextUtils.isEmpty(jsonArrayString)) {
            try {
                return new JSONArray(jsonArrayString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jsonArrayString, e);
            }
        }
        return new JSONArray();
    }

    /**
     * Elements are the raw values JSONArray holds, such as strings, numbers or JSONObject
     * instances. The cast to T is unchecked, so a mismatch throws only where the caller uses the
     * element. Invalid JSON gives an empty list.
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        ArrayList<T> lst = new ArrayList<>();
        if (!TextUtils.isEmpty(dataJsonArray)) {
            try {
                JSONArray jsonArray = new JSONArray(dataJsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    T item = (T) jsonArray.opt(i);
                    lst.add(item);
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
            }
        }
        return lst;
    }

    /**
     * A null jObject is replaced by a new object, so callers must use the return value. putOpt
     * skips the write when key or value is null.
     */
    public static JSONObject put(JSONObject jObject, String key, Object value) {
        try {
            jObject = jObject == null ? new JSONObject() : jObject;
            jObject.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
        return jObject;
    }

    public static JSONObject optJObject(JSONObject jObject, String key) {
        JSONObject opt = jObject == null || TextUtils.isEmpty(key) ? null : jObject.optJSONObject(key);
        if (opt == null) {
            opt = new JSONObject();
        }
        return opt;
    }

    public static JSONArray optJArray(JSONObject jObject, String key) {
        JSONArray opt = jObject == null || TextUtils.isEmpty(key) ? null : jObject.optJSONArray(key);
        if (opt == null) {
            opt = new JSONArray();
        }
        return opt;
    }

    public static String optString(JSONObject jObject, String key) {
        // JSONObject.optString already returns an empty string for a missing key; the null check
        // covers a null object or an empty key.
        String opt = jObject == null || TextUtils.isEmpty(key) ? null : jObject.optString(key);
        if (opt == null) {
            opt = "";
        }
        return opt;
    }

    public static String optString(JSONObject jObject, String key, String defValue) {
        String opt = jObject == null || TextUtils.isEmpty(key) ? null : jObject.optString(key, defValue);
        if (opt == null) {
            opt = defValue;
        }
        return opt;
    }

    public static int optInt(JSONObject jObject, String key) {
        // Gives 0 when the object or key is missing or when JSONObject cannot coerce the value to
        // an int.
        return jObject == null || TextUtils.isEmpty(key) ? 0 : jObject.optInt(key);
    }

    public static int optInt(JSONObject jObject, String key, int defValue) {
        return jObject == null || TextUtils.isEmpty(key) ? defValue : jObject.optInt(key, defValue);
    }

    public static long optLong(JSONObject jObject, String key) {
        return jObject == null || TextUtils.isEmpty(key) ? 0 : jObject.optLong(key);
    }

    public static long optLong(JSONObject jObject, String key, long defValue) {
        return jObject == null || TextUtils.isEmpty(key) ? defValue : jObject.optLong(key, defValue);
    }

    public static boolean optBool(JSONObject jObject, String key) {
        return jObject != null && !TextUtils.isEmpty(key) && jObject.optBoolean(key);
    }

    public static <T> T opt(JSONArray jArray, int index) {
        if (jArray != null) {
            try {
                // get throws when the index is out of range or the slot holds null; that is logged
                // and null is returned. The cast to T is unchecked.
                return (T) jArray.get(index);
            } catch (Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        return null;
    }


    /**
     * Keys from second are written after those from first, so second wins on a duplicate:
     * {"a":1,"b":2} and {"b":3} give {"a":1,"b":3}. Nested objects and arrays are the same
     * instances as in the inputs.
     */
    public static JSONObject mergeNewJObject(JSONObject first, JSONObject second) {
        JSONObject out = new JSONObject();
        if (first != null) {
            Iterator<String> keys = first.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                put(out, key, first.opt(key));
            }
        }
        if (second != null) {
            Iterator<String> keys = second.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                put(out, key, second.opt(key));
            }
        }
        return out;
    }

    /**
     * Copies top-level entries only. If an exception stops the loop, the entries copied so far are
     * returned.
     */
    public static JSONObject clone(JSONObject srcJObject) {
        JSONObject newJObject = new JSONObject();
        try {
            if (srcJObject != null) {
                String key;
                Iterator<String> keys = srcJObject.keys();
                while (keys.hasNext()) {
                    key = keys.next();
                    newJObject.put(key, srcJObject.get(key));
                }
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|clone] clone JSONObject failed", e);
        }
        return newJObject;
    }
}
