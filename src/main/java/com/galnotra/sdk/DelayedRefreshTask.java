package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Shows the resend countdown shortly after a code was requested.
 */
public class DelayedRefreshTask implements Runnable {
    public final UILessDomesticPhoneActionActivity activity;

    public DelayedRefreshTask(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticPhoneActionActivity.refreshGetCodeButton(activity);
    }
}
