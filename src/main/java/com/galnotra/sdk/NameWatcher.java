package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

/**
 * Watches the name field of DomesticIdentifyActivity's landscape form and has the form's state
 * refreshed after each edit.
 */
public class NameWatcher implements TextWatcher {

    public final DomesticIdentifyActivity activity;

    public NameWatcher(DomesticIdentifyActivity activity) {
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
        DomesticIdentifyActivity.updateInputState(activity);
    }
}
