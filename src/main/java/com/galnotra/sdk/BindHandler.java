package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 2: binds another login to the current account (request 3), binds a new Lilith account
 * by name and password, removes a binding (request 6), or checks a code sent to the bound phone
 * (request 305). A bind reply describes the account with its new binding and the login type that
 * it now has, which replaces the session's user. Results go out on the request's event as
 * [ok, code, params, json, bundle].
 */
public class BindHandler extends BaseProtoHandler {

    public void handleBind(Map<String, String> params, Bundle bundle) {
        sendRequestWithBundle(3, params, bundle);
    }

    public void bind(String name, String password, Bundle bundle) {
        Map<String, String> params = withUser(new HashMap<String, String>());
        params.put("type", String.valueOf(LoginType.TYPE_LILITH_LOGIN.getLoginType()));
        params.put("auth_type", String.valueOf(LoginType.TYPE_LILITH_LOGIN.getAuthType()));
        params.put("player_id", name);
        params.put("user_name", name);
        params.put("pass", PasswordEncoder.encodePassword(password));
        params.put("is_reg", "1");
        sendRequestWithBundle(3, params, bundle);
    }

    public void unbind(LoginType loginType, Bundle bundle) {
        Map<String, String> params = withUser(new HashMap<String, String>());
        params.put("type", String.valueOf(loginType.getLoginType()));
        params.put("auth_type", String.valueOf(loginType.getAuthType()));
        sendRequestWithBundle(6, params, bundle);
    }

    public void verifyPhone(Map<String, String> params) {
        sendRequest(305, withUser(new HashMap<>(params)));
    }


    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId != 3) {
            if (requestId == 6 && successful) {
                User current = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
                LoginType unbound = ActionNames.ApiEndpoints.parseLoginType(params);
                if (current != null) {
                    current.userInfo.boundInfo.remove(unbound);
                }
            }
            sendUpdate(requestId, successful, responseCode, params, json, bundle);
            return;
        }
        if (successful) {
            User user = LoginController.parseUser(json, params);
            ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).setUser(user);
            LoginController.saveAccount(user, json, bundle);
        }
        sendUpdate(3, successful, responseCode, params, json, bundle);
    }
}
