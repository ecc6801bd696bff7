/*
 * Declares a single callback that is handed an Activity instance.
 */
package com.galnotra.sdk;

import android.app.Activity;

public interface ActivityListener {

    void onActivity(Activity type);
}
