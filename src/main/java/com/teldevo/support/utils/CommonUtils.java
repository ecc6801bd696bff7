/*
 * Holds stateless helpers. One tells whether the active network is connected, one builds the
 * device facts sent with a login or ticket, and two format and parse UTC timestamps to the second.
 */
package com.teldevo.support.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.teldevo.support.BuildConfig;
import com.teldevo.support.Support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager or an active network, the answer is false rather than an
        // exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * What the desk is told of the device with its login and its tickets.
     */
    public static Map<String, String> prepareDeviceProperties() {
        // LinkedHashMap keeps the keys in the order put here.
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("platform", "android");
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        properties.put("sdk_version", BuildConfig.VERSION_NAME);
        // A language set on Support wins over the device locale, which is used only while it is
        // null.
        properties.put("language", Support.language != null ? Support.language : Locale.getDefault().toString());
        return properties;
    }

    /**
     * A new formatter on each call, since SimpleDateFormat is not safe to share between threads.
     * Epoch 0 formats as "1970-01-01T00:00:00Z".
     */
    private static SimpleDateFormat iso8601() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getISO8601(Date date) {
        return iso8601().format(date);
    }

    public static Date parseISO8601(String text) throws ParseException {
        // The 'Z' is a literal, so text with an offset such as "+00:00" fails with ParseException.
        return iso8601().parse(text);
    }
}
