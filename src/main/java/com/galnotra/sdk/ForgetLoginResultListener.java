/*
 * Handles the outcome of the reset-password request for UILessDomesticForgetPasswordActivity.
 * ErrorListener.onUpdate sorts each event into onSuccess or onFailure, and both return at once for
 * any state but 4.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

import java.util.Map;

/**
 * Result of the reset-password dialog's request (4, find_pass/reset): success closes the dialog
 * with a notice, a failure is shown and the dialog stays.
 */
public class ForgetLoginResultListener extends ErrorListener {
    /**
     * Compared with state, the event id that ErrorListener passes in. Events of other requests
     * also reach this listener and are ignored.
     */
    public static final int REQUEST_RESET_PASSWORD = 4;

    public final UILessDomesticForgetPasswordActivity activity;

    public ForgetLoginResultListener(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_RESET_PASSWORD) {
            return;
        }
        UILessDomesticForgetPasswordActivity.dismissLoading(activity);
        ToastHelper.makeText(activity, R.string.lilith_sdk_sp_uiless_domestic_forget_password_success, Toast.LENGTH_SHORT).show();
        // RESULT_OK is set before finish(), so a caller that started the dialog for a result sees
        // that the reset succeeded.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(int state, int errorCode, Map<String, String> params) {
        if (state != REQUEST_RESET_PASSWORD) {
            return;
        }
        // On failure the activity is not finished, so the user can correct the input and send
        // again. handleError reports errorCode.
        UILessDomesticForgetPasswordActivity.hideLoading(activity);
        PayErrorHandler.handleError(activity, errorCode);
    }
}
