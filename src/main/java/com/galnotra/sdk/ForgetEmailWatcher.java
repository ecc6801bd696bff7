package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * Marks the email field of the reset-password dialog valid while it holds an email address.
 */
public class ForgetEmailWatcher extends AfterTextWatcher {
    public final UILessDomesticForgetPasswordActivity activity;

    public ForgetEmailWatcher(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticForgetPasswordActivity.getEmailText(activity).setContentValid(PayErrorHandler.isValidEmail(null, s));
    }
}
