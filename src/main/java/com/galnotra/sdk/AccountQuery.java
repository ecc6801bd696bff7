package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 5: associates a phone number with the current account by its SMS code (request 5), and
 * looks up the phone number and email bound to an account name before its password is reset
 * (request 60). Results go out on the request's event as [ok, code, params, json, bundle], which
 * AssociateCallback hears.
 */
public class AccountQuery extends BaseProtoHandler {

    public void associateMobile(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user == null) {
            // Without a user there is no account to associate with: failure -3, no request.
            processResult(5, params, null, false, -3, null);
            return;
        }
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        params.put("id", phone);
        params.put("code", code);
        // assoc_type 0 is a phone number, 1 an email address.
        params.put("assoc_type", "0");
        sendRequest(5, params);
    }

    public void queryAssociate(String accountName) {
        Map<String, String> params = new HashMap<>();
        params.put("id", accountName);
        sendRequest(60, params);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId == 5 && successful) {
            // The session's user keeps the associated phone, as the reply states it.
            User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            String phone = json == null ? null : json.optString("id", null);
            if (user != null) {
                user.userInfo.setAssociatePhone(TextUtils.isEmpty(phone) ? params.get("id") : phone);
            }
        }
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
