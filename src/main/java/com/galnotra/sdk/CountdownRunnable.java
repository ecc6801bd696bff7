package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * One tick of the reset-password dialog's resend countdown.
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
