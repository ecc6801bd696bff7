package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the session heart beat (event 42: [ok, code, params, json, bundle]).
 */
public abstract class SessionListener extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id == 42 && args.length >= 4) {
            onSessionResult((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        }
    }

    public abstract void onSessionResult(int statusCode, Map<String, String> params, JSONObject json);
}
