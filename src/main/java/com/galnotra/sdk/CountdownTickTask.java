package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * One tick of the phone action screen's resend countdown.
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
