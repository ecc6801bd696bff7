package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

import java.util.Map;

/**
 * Result of the reset-password dialog's code request (24, the code sent to an email): the
 * loading dialog goes away, and a failure is shown.
 */
public class ForgetSmsResultListener extends ErrorListener {
    public static final int REQUEST_EMAIL_CODE = 24;

    public final UILessDomesticForgetPasswordActivity activity;

    public ForgetSmsResultListener(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_EMAIL_CODE) {
            return;
        }
        UILessDomesticForgetPasswordActivity.closeLoading(activity);
    }

    @Override
    public void onFailure(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_EMAIL_CODE) {
            return;
        }
        UILessDomesticForgetPasswordActivity.stopLoading(activity);
        PayErrorHandler.handleError(activity, errorCode);
    }
}
