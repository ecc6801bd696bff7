package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * A LoginCallback that also hears the re-login of the current account
 * (LoginController.reLogin, event 8: [ok, code, params, json, bundle]), whose reply carries the
 * account's new app_token.
 */
public abstract class ResetLoginCallback extends LoginCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 8) {
            super.onUpdate(id, args);
            return;
        }
        if (args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onResLoginSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            onResLoginFail((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        }
    }

    public void onResLoginSuccess(int code, Map<String, String> params, JSONObject json) {
    }

    public void onResLoginFail(int code, Map<String, String> params, JSONObject json) {
    }
}
