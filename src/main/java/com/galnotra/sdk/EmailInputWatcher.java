package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * Marks the email field of the email action dialog valid while it holds an email address.
 */
public class EmailInputWatcher extends AfterTextWatcher {
    public final UILessDomesticEmailActionActivity activity;

    public EmailInputWatcher(UILessDomesticEmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        UILessDomesticEmailActionActivity.getEmailText(activity).setContentValid(PayErrorHandler.isValidEmail(null, s));
    }
}
