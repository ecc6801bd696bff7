package com.galnotra.sdk;

import android.text.Editable;

import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

/**
 * Watches the name field of DomesticIdentifyActivity's landscape form and has the form's state
 * refreshed after each edit.
 */
public class NameWatcher extends AfterTextWatcher {

    public final DomesticIdentifyActivity activity;

    public NameWatcher(DomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        DomesticIdentifyActivity.updateInputState(activity);
    }
}
