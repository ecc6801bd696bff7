package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Marks the phone field of the phone action screen valid while it holds a phone number.
 */
public class PhoneTextWatcher implements TextWatcher {
    public final UILessDomesticPhoneActionActivity activity;

    public PhoneTextWatcher(UILessDomesticPhoneActionActivity activity) {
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
        UILessDomesticPhoneActionActivity.getPhoneText(activity).setContentValid(PayErrorHandler.isValidPhoneNumber(null, s));
    }
}
