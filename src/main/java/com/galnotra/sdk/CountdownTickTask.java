package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * Refreshes the phone action screen's resend countdown: each tick, and its first showing just
 * after a code was requested.
 */
public class CountdownTickTask implements Runnable {
    public final UILessDomesticPhoneActionActivity activity;

    public CountdownTickTask(UILessDomesticPhoneActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UILessDomesticPhoneActionActivity.refreshGetCodeButton(activity);
    }
}
