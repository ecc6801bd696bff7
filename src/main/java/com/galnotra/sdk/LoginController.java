package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler 0: logs in at the gateway (request 1). A successful login becomes the session's user,
 * is saved as the last account of this device, and is announced on event 1 as
 * [true, 0, params, json, bundle]; a failure as [false, code, params, json, bundle].
 */
public class LoginController extends BaseProtoHandler {

    public void login(Map<String, String> params, Bundle bundle, BaseLoginStrategy strategy) {
        sendRequestWithBundle(1, params, bundle);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId != 1) {
            return;
        }
        if (successful) {
            User user = parseUser(json, params);
            ((UserManager) SdkContext.getInstance().getManager(0)).setUser(user);
            saveAccount(user, bundle);
        }
        sendUpdate(1, successful, responseCode, params, json, bundle);
    }

    /**
     * Keeps the account for the next start: its row in the account store, and its uid as the
     * last login of this device.
     */
    public static void saveAccount(User user, Bundle bundle) {
        AccountManager2 accounts = (AccountManager2) SdkContext.getInstance().getDbHelper(0);
        accounts.saveUser(user, bundle == null ? null : bundle.getBundle("user_extra"));
        SharedPreferences preferences = SdkContext.getInstance().getSharedPreferences(ActionNames.PrefKeys.LAST_LOGIN_ACCOUNT, Context.MODE_PRIVATE);
        preferences.edit().putLong(ActionNames.PrefKeys.LAST_LOGIN_ID, user.getAppUid()).commit();
    }

    /**
     * The account that a login or bind reply describes; the login type comes from the reply,
     * else from the request.
     */
    public static User parseUser(JSONObject json, Map<String, String> params) {
        User user = new User();
        user.appUid = json.optLong("app_uid");
        user.appToken = json.optString("app_token");
        LoginType loginType = LoginType.parseValue(json.optInt("type", -1), json.optInt("auth_type", -1));
        if (loginType == null || loginType == LoginType.TYPE_NONE) {
            loginType = ActionNames.ApiEndpoints.parseLoginType(params);
        }
        user.loginType = loginType;
        user.name = params == null ? null : params.get("user_name");
        user.userInfo.newReg = json.optInt("is_reg") == 1;
        user.userInfo.identified = json.optInt("is_rn") == 1;
        user.userInfo.ip = json.optString("ip", null);
        user.userInfo.openId = json.optString("open_id", null);
        user.userInfo.userRegion = json.optString("region", null);
        user.userInfo.restPoint = json.optInt("rest_points");
        JSONArray bindings = json.optJSONArray("bindings");
        for (int i = 0; bindings != null && i < bindings.length(); i++) {
            JSONObject binding = bindings.optJSONObject(i);
            LoginType bound = binding == null ? null : LoginType.parseValue(binding.optInt("type", -1), binding.optInt("auth_type", -1));
            if (bound != null) {
                Map<String, String> info = new java.util.HashMap<>();
                info.put("bound_id", binding.optString("id"));
                user.userInfo.boundInfo.put(bound, info);
            }
        }
        return user;
    }
}
