/*
 * Thin wrappers over Toast.makeText, one taking text and one a string resource id; neither of them
 * calls show.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the SDK's toasts; the caller shows them.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
