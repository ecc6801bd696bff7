package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * Marks the password field of the email action dialog valid while it holds a usable password.
 */
public class PasswordInputWatcher extends AfterTextWatcher {
    public final UILessDomesticEmailActionActivity activity;

    public PasswordInputWatcher(UILessDomesticEmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticEmailActionActivity.getPassText(activity).setContentValid(PayErrorHandler.validatePassword(null, s));
    }
}
