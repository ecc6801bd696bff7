package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * Shows the resend countdown shortly after a code was requested.
 */
public class AcquireDelayRunnable implements Runnable {
    public final UILessDomesticForgetPasswordActivity activity;

    public AcquireDelayRunnable(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticForgetPasswordActivity.updateCountdown(activity);
    }
}
