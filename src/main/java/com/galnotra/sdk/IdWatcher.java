package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

/**
 * Watches the ID number field of DomesticIdentifyActivity's landscape form and has the form's
 * state refreshed after each edit.
 */
public class IdWatcher extends AfterTextWatcher {

    public final DomesticIdentifyActivity activity;

    public IdWatcher(DomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        DomesticIdentifyActivity.updateSubmitState(activity);
    }
}
