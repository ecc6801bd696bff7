package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 2: binds another login to the current account (request 3). The reply describes the
 * account with its new binding, which replaces the session's user; the result goes out on event 3
 * as [ok, code, params, json, bundle].
 */
public class BindHandler extends BaseProtoHandler {

    public void handleBind(Map<String, String> params, Bundle bundle) {
        sendRequestWithBundle(3, params, bundle);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId != 3) {
            return;
        }
        if (successful) {
            User user = LoginController.parseUser(json, params);
            User current = ((UserManager) SdkContext.getInstance().getManager(0)).getCurrentUser();
            if (current != null) {
                user.loginType = current.getLoginType();
            }
            ((UserManager) SdkContext.getInstance().getManager(0)).setUser(user);
            LoginController.saveAccount(user, bundle);
        }
        sendUpdate(3, successful, responseCode, params, json, bundle);
    }
}
