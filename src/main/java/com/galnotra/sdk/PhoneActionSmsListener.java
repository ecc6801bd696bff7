package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

import java.util.Map;

/**
 * Result of the phone action screen's code request (20 login code, 23 bind code): the loading
 * dialog goes away, and a failure is shown.
 */
public class PhoneActionSmsListener extends ErrorListener {
    public static final int REQUEST_LOGIN_CODE = 20;
    public static final int REQUEST_BIND_CODE = 23;

    public final UILessDomesticPhoneActionActivity activity;

    public PhoneActionSmsListener(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_LOGIN_CODE && state != REQUEST_BIND_CODE) {
            return;
        }
        activity.hideLoading();
    }

    @Override
    public void onFailure(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_LOGIN_CODE && state != REQUEST_BIND_CODE) {
            return;
        }
        activity.hideLoading();
        PayErrorHandler.handleError(activity, errorCode);
    }
}
