package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * Marks the password field of the email action dialog valid while it holds a usable password.
 */
public class PasswordInputWatcher implements TextWatcher {
    public final UILessDomesticEmailActionActivity activity;

    public PasswordInputWatcher(UILessDomesticEmailActionActivity activity) {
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
        UILessDomesticEmailActionActivity.getPassText(activity).setContentValid(PayErrorHandler.validatePassword(null, s));
    }
}
