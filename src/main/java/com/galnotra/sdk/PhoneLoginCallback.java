package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

/**
 * Listener of the phone action screen's login strategy: once the strategy has its login
 * parameters the login goes on (its result reaches the screen's login listener); a failure
 * before that is shown and reported as a failed switch.
 */
public class PhoneLoginCallback implements BaseLoginStrategy.LoginListener {
    public final UILessDomesticPhoneActionActivity activity;

    public PhoneLoginCallback(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSucceeded(int errCode, Map<String, String> map, BaseLoginStrategy loginStrategy) {
    }

    @Override
    public void onLoginFailed(int errCode, Map<String, String> map, BaseLoginStrategy loginStrategy) {
        activity.hideLoading();
        if (loginStrategy != null) {
            PayErrorHandler.handleError(activity, errCode, loginStrategy.getType());
            LoginBroadcaster.sendLoginRequiredBroadcast(activity, loginStrategy.getType(), errCode, false);
        }
    }
}
