package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Starts a login of the given type with the given parameters (player_id, pass ...) for a screen.
 */
public class LoginFlowHelper {

    /**
     * Returns the strategy that logs in, or null when the type has none.
     */
    public static BaseLoginStrategy startLogin(Activity activity, LoginType type, Map<String, String> params,
                                               BaseLoginStrategy.LoginListener listener) {
        BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(activity, type, listener);
        if (strategy != null) {
            strategy.setLoginInfo(params).startLogin();
        }
        return strategy;
    }
}
