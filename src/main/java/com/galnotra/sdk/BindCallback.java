/*
 * Splits event 3 into onBindSucceeded and onBindFailed, passing the code, request params and reply
 * JSON from slots 1 to 3 of the args that BaseCallback.update leaves after removing the event id.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears BindHandler's bind results (event 3: [ok, code, params, json, bundle]).
 */
public abstract class BindCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        // Only four slots are read; the bundle is ignored.
        if (id != 3 || args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onBindSucceeded((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            onBindFailed((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        }
    }

    public void onBindSucceeded(int code, Map<String, String> params, JSONObject response) {
    }

    public void onBindFailed(int code, Map<String, String> params, JSONObject response) {
    }
}
