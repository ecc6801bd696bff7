package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 6: sets a new password for an account with the code that was sent to its phone
 * (mode 0) or email (mode 1) (request 4). The password is encoded the way the account login sends
 * it. The result goes out on event 4 as [ok, code, params, json, bundle].
 */
public class PasswordResetModule extends BaseProtoHandler {

    public void resetPassword(String account, String password, String code, int mode) {
        Map<String, String> params = new HashMap<>();
        params.put("id", account);
        params.put("pass", PasswordEncoder.encodePassword(password));
        params.put("code", code);
        params.put("type", String.valueOf(mode));
        sendRequest(4, params);
    }

    /**
     * The email form: the account is the email address that got the code.
     */
    public void resetPassword(String email, String password, String code) {
        resetPassword(email, password, code, 1);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
