package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * Refreshes the reset-password dialog's resend countdown: each tick, and its first showing just
 * after a code was requested.
 */
public class CountdownRunnable implements Runnable {
    public final UILessDomesticForgetPasswordActivity activity;

    public CountdownRunnable(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticForgetPasswordActivity.updateCountdown(activity);
    }
}
