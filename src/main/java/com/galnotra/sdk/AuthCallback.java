/*
 * Turns event 2 into a success or failure call: BaseCallback.update strips the event id, and
 * onUpdate unpacks the remaining slots as ok, code, params and json.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the account registration of LoginHandler (event 2: [ok, code, params, json, bundle]).
 */
public abstract class AuthCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        // Other events are ignored; the bundle in slot 4 is never read, so four slots are enough.
        if (id != 2 || args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onAuthSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            onAuthFailed((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        }
    }

    public void onAuthSuccess(int code, Map<String, String> params, JSONObject json) {
    }

    public void onAuthFailed(int code, Map<String, String> params, JSONObject json) {
    }
}
