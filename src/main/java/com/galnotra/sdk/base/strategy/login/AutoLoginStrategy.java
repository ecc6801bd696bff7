/*
 * Login strategy with no view of its own: it checks that the caller already put player_id and pass
 * into the params and reports the outcome at once.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 自动登录：用上次登录的 app_uid 和 app_token 登录，由调用方通过 setLoginInfo 传入
 */
public class AutoLoginStrategy extends BaseLoginStrategy {

    public AutoLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public View createView(int viewType) {
        // Null view: this strategy has no screen to show.
        return null;
    }

    @Override
    public void fillLoginParams(Map<String, String> sdkParams) {
        // Both keys must be present; the result is code 0 on success or -1, and the params go back
        // unchanged.
        boolean ready = sdkParams.containsKey("player_id") && sdkParams.containsKey("pass");
        onLoginResult(ready, ready ? 0 : -1, sdkParams);
    }
}
