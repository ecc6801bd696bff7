package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * Marks the new password field of the reset-password dialog valid while it holds a usable password.
 */
public class ForgetPasswordWatcher extends AfterTextWatcher {
    public final UILessDomesticForgetPasswordActivity activity;

    public ForgetPasswordWatcher(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticForgetPasswordActivity.getPassText(activity).setContentValid(PayErrorHandler.validatePassword(null, s));
    }
}
