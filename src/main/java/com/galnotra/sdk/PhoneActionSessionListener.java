package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login result of the phone action screen's switch: the new account is reported to the game
 * (type 6) and the SDK screens close; a failure is shown and the screen stays.
 */
public class PhoneActionSessionListener extends ActivityLoginCallback {
    public final UILessDomesticPhoneActionActivity activity;

    public PhoneActionSessionListener(UILessDomesticPhoneActionActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(int code, Map<String, String> params, JSONObject json) {
        activity.hideLoading();
        LoginBroadcaster.sendLoggedInBroadcast(activity);
    }

    @Override
    public void onLoginFailed(int code, Map<String, String> params, JSONObject json) {
        activity.hideLoading();
        PayErrorHandler.handleError(activity, code, ActionNames.ApiEndpoints.parseLoginType(params));
    }
}
