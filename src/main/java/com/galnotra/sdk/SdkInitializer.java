package com.galnotra.sdk;

import android.app.Activity;

/**
 * Brings the SDK runtime up from a screen that can be opened on its own, e.g. after the SDK
 * process was restarted: the runtime is created once, from the application context.
 */
public class SdkInitializer {

    public static void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (SdkContext.getInstance().state == SdkContext.STATE_IDLE) {
            SdkContext.getInstance().init(activity.getApplicationContext());
        }
    }
}
