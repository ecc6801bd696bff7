package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 1: registers a new account with a name and a password (request 2). The password is
 * encoded the way the account login sends it, so the account can log in with it later. A
 * successful registration logs the new account in: it becomes the session's user and is saved as
 * the last account of this device. The result goes out on event 2 as
 * [ok, code, params, json, bundle], which AuthCallback hears.
 */
public class LoginHandler extends BaseProtoHandler {

    public void login(String name, String password, LoginType loginType) {
        Map<String, String> params = new HashMap<>();
        params.put("player_id", name);
        params.put("user_name", name);
        params.put("pass", PasswordEncoder.encodePassword(password));
        if (loginType != null) {
            // -1 means unset, so that field is left out of the request.
            if (loginType.getLoginType() != -1) {
                params.put("type", String.valueOf(loginType.getLoginType()));
            }
            if (loginType.getAuthType() != -1) {
                params.put("auth_type", String.valueOf(loginType.getAuthType()));
            }
        }
        params.put("device_info", DeviceInfoProvider.getDeviceInfo(SdkContext.getInstance().getContext()));
        sendRequest(2, params);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId != 2) {
            return;
        }
        if (successful) {
            User user = LoginController.parseUser(json, params);
            ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).setUser(user);
            LoginController.saveAccount(user, json, bundle);
        }
        sendUpdate(2, successful, responseCode, params, json, bundle);
    }
}
