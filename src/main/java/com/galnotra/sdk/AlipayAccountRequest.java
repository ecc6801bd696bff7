/*
 * Sends request 301, which binds a real name and an account string to the current user, and turns
 * the outcome into an update for listeners. The parameters start with the common fields from
 * fillMapParams, and the user's app uid and token are added to them.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayAccountRequest extends BaseProtoHandler {
    public void bindAlipayAccount(String realname, String alipayAccount) {
        // When either value is empty, the method returns without a request and without an update.
        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(alipayAccount)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        SdkContext.getInstance().fillMapParams(params);
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        // When no user is logged in, the failure path runs locally with errno -3, so listeners
        // still get an update.
        if (user == null) {
            processResult(301, params, null, false, -3, null);
            return;
        }
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        params.put("name", realname);
        params.put("alipay_account", alipayAccount);
        sendRequest(301, params);
    }

    @Override
    public void processResult(int actionId, Map<String, String> args, Bundle result, boolean succ, int errno, JSONObject response) {
        if (actionId == 301) {
            if (succ) {
                // On success the errno is always reported as 0.
                sendUpdate(actionId, true, 0, args);
            } else {
                sendUpdate(actionId, false, errno, args);
            }
        }
    }
}
