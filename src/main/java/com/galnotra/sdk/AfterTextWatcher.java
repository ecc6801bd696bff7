package com.galnotra.sdk;

import android.text.TextWatcher;

/**
 * The SDK's field watchers act once the text has changed; the other two calls do nothing.
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
