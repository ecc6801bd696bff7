package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the login results of LoginController (EVENT_LOGIN: [ok, code, params, json, bundle]).
 */
public abstract class LoginCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != LoginController.EVENT_LOGIN || args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onLoginSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            onLoginFailed((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        }
    }

    public void onLoginSuccess(int code, Map<String, String> params, JSONObject json) {
    }

    public void onLoginFailed(int code, Map<String, String> params, JSONObject json) {
    }
}
