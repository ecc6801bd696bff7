package com.galnotra.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device that the SDK sends with its requests. The ones that the log helper also
 * needs live in logalihelper.utils.Info.
 */
public class DeviceUtils {

    /**
     * The active network, or null when the device is offline.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The package name that the server knows the game by.
     */
    public static String getCbtPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getCPUHardWareName() {
        return Build.HARDWARE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The OAID comes from the phone maker's service, which this device does not offer.
     */
    public static void initOaid(Application application) {
    }
}
