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
 * Handler 0: logs in at the gateway (request 1), or logs the current account in again after a
 * reset of its login (request 8). A successful login becomes the session's user,
 * is saved as the last account of this device, and is announced on event EVENT_LOGIN as
 * [true, 0, params, json, bundle]; a failure as [false, code, params, json, bundle]. (Event 1 is
 * taken by activity results.)
 */
public class LoginController extends BaseProtoHandler {
    public static final int EVENT_LOGIN = 10;

    /**
     * The strategy of the login under way; it may complete the user after the login (e.g. the
     * WeChat nickname) before the result goes out.
     */
    public BaseLoginStrategy strategy;

    public void login(Map<String, String> params, Bundle bundle, BaseLoginStrategy strategy) {
        this.strategy = strategy;
        sendRequestWithBundle(1, params, bundle);
    }

    /**
     * Logs the current account in again with the login just checked (request 8); the new
     * app_token comes back on event 8 and the screen takes it into the session.
     */
    public void reLogin(Map<String, String> params, Bundle bundle, BaseLoginStrategy strategy) {
        this.strategy = strategy;
        sendRequestWithBundle(8, params, bundle);
    }

    @Override
    public void processResult(int requestId, final Map<String, String> params, final Bundle bundle, boolean successful, final int responseCode, final JSONObject json) {
        if (requestId == 8) {
            sendUpdate(8, successful, responseCode, params, json, bundle);
            return;
        }
        // A login that only checks a login for the reset of the current account leaves the
        // session as it is.
        if (!successful || params.containsKey("reset_login_flag")) {
            sendUpdate(EVENT_LOGIN, successful, responseCode, params, json, bundle);
            return;
        }
        User user = parseUser(json, params);
        BaseLoginStrategy.UserResultCallback done = new BaseLoginStrategy.UserResultCallback() {
            @Override
            public void onResult(boolean isSuccess, User completed, Bundle extra) {
                ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).setUser(completed);
                saveAccount(completed, json, bundle);
                sendUpdate(EVENT_LOGIN, true, responseCode, params, json, bundle);
            }
        };
        if (strategy == null || !strategy.executeAfterLogin(user, json, done)) {
            done.onResult(true, user, null);
        }
    }

    /**
     * Keeps the account for the next start: its record in the session and in the account store,
     * and its uid as the last login of this device.
     */
    public static void saveAccount(User user, JSONObject json, Bundle bundle) {
        AccountInfo info = new AccountInfo(user);
        info.setLoginState(1);
        info.lilithId = json.optLong("lilith_id");
        info.sdkToken = json.optString("token", null);
        ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).setAccountInfo(info);
        AccountDbHelper accounts = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
        accounts.saveAccountInfo(info, bundle == null ? null : bundle.getBundle("user_extra"));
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
        user.userInfo.abusePrevented = json.optInt("is_adult", 1) == 0;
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
