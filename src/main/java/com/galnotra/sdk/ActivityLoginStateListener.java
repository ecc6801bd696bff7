package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login result of the email action dialog's switch: the new account is reported to the game
 * (type 6) and the dialog closes; a failure is shown and the dialog stays.
 */
public class ActivityLoginStateListener extends ActivityLoginCallback {
    public final UILessDomesticEmailActionActivity activity;

    public ActivityLoginStateListener(UILessDomesticEmailActionActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(int code, Map<String, String> params, JSONObject json) {
        UILessDomesticEmailActionActivity.dismissLoading(activity);
        UILessDomesticEmailActionActivity.sendUserResult(activity);
    }

    @Override
    public void onLoginFailed(int code, Map<String, String> params, JSONObject json) {
        UILessDomesticEmailActionActivity.hideLoading(activity);
        PayErrorHandler.handleError(activity, code, LoginType.TYPE_LILITH_LOGIN);
    }
}
