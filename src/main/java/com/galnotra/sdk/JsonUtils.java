/*
 * Null-tolerant wrappers around JSONObject.put. Each returns without writing when the object is
 * null or the key is null or empty, and prints and swallows any JSONException.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * JSONObject rejects NaN and infinite doubles with a JSONException, so such values are dropped
     * here without notice.
     */
    public static void putDouble(JSONObject jsonObject, String key, double value) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putObject(JSONObject jsonObject, String key, Object value) {
        // A null value is skipped as well, so any existing entry under the key stays as it was.
        if (jsonObject == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject jsonObject, String key, String value) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
