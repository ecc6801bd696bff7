/*
 * Reads event 43 as [ok, code, params, json, bundle] and calls exactly one of the two abstract
 * methods. The login type and, on success, the original params are taken from the Bundle.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears UidQueryHandler's answer (event 43): the account that the login would open ("app_uid",
 * 0 when there is none), or the failure code.
 */
public abstract class AccountQueryCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        // Other event ids and arrays shorter than five are ignored without calling either method.
        if (id != 43 || args.length < 5) {
            return;
        }
        Bundle bundle = (Bundle) args[4];
        // A missing Bundle gives a null login type. On success it also gives null original params.
        LoginType loginType = bundle == null ? null : (LoginType) bundle.getSerializable("login_type");
        if ((Boolean) args[0]) {
            Map<String, String> original = bundle == null ? null : (Map<String, String>) bundle.getSerializable("original_params");
            onQuerySuccess((Map<String, String>) args[2], (JSONObject) args[3], loginType, original);
        } else {
            onQueryFailed((Integer) args[1], loginType);
        }
    }

    public abstract void onQuerySuccess(Map<String, String> params, JSONObject response, LoginType loginType, Map<String, String> originalParams);

    public abstract void onQueryFailed(int errorCode, LoginType loginType);
}
