/*
 * Reuses the inherited login flow but first stores the player id from the login parameters as the
 * user name in loginBundle, then lets the parent fill in the rest; it offers no login view.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class DomesticLilithLoginStrategy extends LilithLoginStrategy {

    public DomesticLilithLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public View createView(int useCase) {
        // Returns null for every useCase.
        return null;
    }

    @Override
    public void fillLoginParams(Map<String, String> loginParams) {
        // A map without player_id puts null under user_name before the parent runs.
        loginBundle.putString("user_name", loginParams.get("player_id"));
        super.fillLoginParams(loginParams);
    }
}
