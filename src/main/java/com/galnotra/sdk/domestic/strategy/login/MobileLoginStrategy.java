/*
 * Validates a player id and password pair from the login parameters and offers no view. Missing or
 * empty values report failure with code -1. A complete pair stores the player id as the user name
 * and reports success with code 0. Unlike the other login strategies, it never calls the parent's
 * fillLoginParams.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class MobileLoginStrategy extends BaseLoginStrategy{

    public MobileLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public View createView(int userCase) {
        return null;
    }

    @Override
    public void fillLoginParams(Map<String, String> loginParams) {
        if(loginParams == null || !loginParams.containsKey("player_id")
                || !loginParams.containsKey("pass")) {
            onLoginResult(false, -1, loginParams);
            return;
        }

        String userId = loginParams.get("player_id");
        String password = loginParams.get("pass");
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)){
            onLoginResult(false, -1, loginParams);
            return;
        }

        loginBundle.putString("user_name", userId);
        // The password is only checked for presence here and is not put into loginBundle.
        onLoginResult(true, 0, loginParams);
    }
}
