/*
 * Requires a player id and password in the login map, encodes the password and reports the outcome
 * to onLoginResult at once, so the result dispatch runs inside fillLoginParams.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.PasswordEncoder;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 使用账号密码登录，密码在提交前进行编码
 */
public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    public LilithLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public void fillLoginParams(Map<String, String> loginParams) {
        // A null map, a missing key or an empty value all fail with -1 and pass the map on
        // unencoded.
        if (loginParams != null
                && loginParams.containsKey("player_id")
                && loginParams.containsKey("pass")) {
            String uid = loginParams.get("player_id");
            String password = loginParams.get("pass");
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(password)) {
                // The encoded value replaces pass in the map handed on with the success result.
                loginParams.put("pass", PasswordEncoder.encode(password + "PassHandler"));
                // 直接回调登录结果
                onLoginResult(true, 0, loginParams);
            } else {
                onLoginResult(false, -1, loginParams);
            }
        } else {
            onLoginResult(false, -1, loginParams);
        }
    }
}
