package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears both ways a screen can prove a phone: the check of a code sent to the bound phone
 * (BindHandler.verifyPhone, event 305: [ok, code, params, json, bundle]) and the binding of a new
 * phone (event 3), whose success hands on the token of the reply.
 */
public abstract class PhoneVerifyCallback extends BindCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 305) {
            super.onUpdate(id, args);
            return;
        }
        if (args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onPhoneVerifySuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            onPhoneVerifyFail((Integer) args[1], (Map<String, String>) args[2]);
        }
    }

    @Override
    public void onBindSucceeded(int code, Map<String, String> params, JSONObject response) {
        onBindSuccess(response == null ? null : response.optString("app_token", null));
    }

    public void onBindSuccess(String token) {
    }

    public void onPhoneVerifySuccess(int code, Map<String, String> request, JSONObject response) {
    }

    public void onPhoneVerifyFail(int code, Map<String, String> request) {
    }
}
