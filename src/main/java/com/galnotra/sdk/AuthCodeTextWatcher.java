package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Marks the code field of the phone action screen valid while it holds a well-formed code.
 */
public class AuthCodeTextWatcher implements TextWatcher {
    public final UILessDomesticPhoneActionActivity activity;

    public AuthCodeTextWatcher(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticPhoneActionActivity.getAuthCodeText(activity).setContentValid(PayErrorHandler.isValidVerifyCode(null, s));
    }
}
