package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * Marks the auth code field of the reset-password dialog valid while it holds a well-formed code.
 */
public class AuthCodeWatcher extends AfterTextWatcher {
    public final UILessDomesticForgetPasswordActivity activity;

    public AuthCodeWatcher(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticForgetPasswordActivity.getAuthCodeText(activity).setContentValid(PayErrorHandler.isValidVerifyCode(null, s));
    }
}
