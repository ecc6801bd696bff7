package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Marks the phone field of the phone action screen valid while it holds a phone number.
 */
public class PhoneTextWatcher extends AfterTextWatcher {
    public final UILessDomesticPhoneActionActivity activity;

    public PhoneTextWatcher(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticPhoneActionActivity.getPhoneText(activity).setContentValid(PayErrorHandler.isValidPhoneNumber(null, s));
    }
}
