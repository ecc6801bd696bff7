package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Marks the code field of the phone action screen valid while it holds a well-formed code.
 */
public class AuthCodeTextWatcher extends AfterTextWatcher {
    public final UILessDomesticPhoneActionActivity activity;

    public AuthCodeTextWatcher(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticPhoneActionActivity.getAuthCodeText(activity).setContentValid(PayErrorHandler.isValidVerifyCode(null, s));
    }
}
