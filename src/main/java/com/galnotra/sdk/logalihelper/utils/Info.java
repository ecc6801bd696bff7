/*
 * Static helpers that read device, telephony, network, locale, hardware and app-package details
 * for logging. Telephony lookups run only when READ_PHONE_STATE is granted to the current process.
 * The MAC address, CPU and memory helpers read /proc or /sys files. The advertising id is cached
 * in a private preferences file. Most context-taking methods return null, or 0 for numeric
 * results, when the context is null or a lookup fails, so callers must handle missing values
 * rather than exceptions.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.adjust.sdk.GooglePlayServicesClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Info {

    /**
     * Checks READ_PHONE_STATE against this process's pid and uid, and returns null without
     * touching TelephonyManager when it is not granted; a null context also gives null.
     */
    @SuppressLint("MissingPermission")
    public static final String getDeviceId(Context context){
        if(context == null){
            return null;
        }
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // getSystemService can yield null, in which case the result is null rather than an
        // exception.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm != null ? tm.getDeviceId() : null);
    }

    /**
     * Reads the ANDROID_ID secure setting through the context's content resolver, with no
     * permission check.
     */
    public static final String getAndroidId(Context context) {

        if(context == null){
            return null;
        }
        String androidId = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * For a non-null context this never returns null. The first non-null id is cached under
     * google_aid in a preferences file named after the package plus .device_info, and later calls
     * return it without asking Play services again. Failures come back as an empty string.
     */
    public static final String getGoogleAdId(Context context){

        if(context == null){
            return null;
        }
        String adid = null;

        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
            // Only a non-null id is written, so a failed lookup is retried on the next call
            // instead of being cached.
            if (preferences.contains("google_aid")) {
                adid = preferences.getString("google_aid", null);
            } else {
                adid = getGoogleAdIdInstantly(context);
                if (adid != null) {
                    preferences.edit().putString("google_aid", adid).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null from a failed query or a caught exception becomes an empty string here, so the
        // trim below cannot fail.
        if (adid == null) {
            adid = "";
        }

        return adid.trim();
    }

    /**
     * Queries Play services directly with no caching and can block the caller for up to the wait
     * below. An exception is printed and treated as no result, giving null.
     */
    public static final String getGoogleAdIdInstantly(Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo gpsInfo = null;
        try {
            // Adjust's client waits at most this many milliseconds for Google Play services.
            gpsInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(context, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null info object and a null id both map to null; otherwise the id is trimmed.
        if (gpsInfo != null && gpsInfo.getGpsAdid() != null) {
            return gpsInfo.getGpsAdid().trim();
        }
        return null;
    }

    /**
     * Uses the same READ_PHONE_STATE gate as getDeviceId, but returns the SIM card serial number
     * from TelephonyManager.
     */
    @SuppressLint("MissingPermission")
    public static final String getSerialNumber(Context context){

        if(context == null){
            return null;
        }
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return (tm != null ? tm.getSimSerialNumber() : null);
    }

    /**
     * Returns the network operator's display name under the same READ_PHONE_STATE gate; a null
     * context or a null manager gives null.
     */
    public static final String getDeviceCarrier(Context context){

        if(context == null){
            return null;
        }
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return (tm != null ? tm.getNetworkOperatorName() : null);
    }

    /**
     * Tries the sysfs address files for wlan0 and then eth0, which need no context. Only when both
     * are unreadable does it fall back to the WifiManager connection info, which needs a context.
     * The trim drops the trailing newline that the file text can carry.
     */
    public static final String getMacAddress(Context context) {
        String m = loadAddress("wlan0");
        if (m != null) {
            return m.trim();
        }

        m = loadAddress("eth0");
        if (m != null) {
            return m.trim();
        }
        if (context == null) {
            return  null;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null && info.getMacAddress() != null) {
            return info.getMacAddress().trim();
        }
        return  null;
    }

    /**
     * Reads the whole file at /sys/class/net/<ifname>/address in 1024-char chunks. A missing file
     * raises FileNotFoundException, which is an IOException, so missing or unreadable files both
     * yield null. The finally block closes the reader on every path.
     */
    private static final String loadAddress(String ifname) {
        BufferedReader reader = null;
        try {
            String filePath = "/sys/class/net/" + ifname + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            reader = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            int numRead;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            return fileData.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the type name of the active network from NetworkInfo, or null when there is no
     * context or no active network.
     */
    public  static  final String getNetworkType(Context context){
        NetworkInfo net = getNetworkInfo(context);
        if(net == null){
            return  null;
        }
        return  net.getTypeName();
    }

    /**
     * Asks ConnectivityManager for the currently active network, which it reports as null when
     * none is connected.
     */
    public  static  final NetworkInfo getNetworkInfo(Context context){
        if(context == null)
            return  null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return  manager.getActiveNetworkInfo();
    }

    /**
     * 获取Imsi
     */
    @SuppressLint("MissingPermission")
    public static final String getIMSI(Context context) {
        // Uses the same null-context and READ_PHONE_STATE gate as the other telephony getters,
        // then returns the subscriber id.
        if(context == null){
            return  null;
        }
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Maps the screen-size bits of screenLayout to a label. SMALL (1) and NORMAL (2) give phone,
     * LARGE (3) and XLARGE (4) give tablet, and UNDEFINED (0) or any other value gives null.
     */
    public static final String getDeviceType(Context context) {
        if(context == null){
            return null;
        }
        String type = null;
        // The mask keeps only the size bits, so other layout flags such as direction or
        // long/notlong do not change the switch value.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case 1:
            case 2:
                type = "phone";
                break;
            case 3:
            case 4:
                type = "tablet";
                break;
            default:
                break;
        }
        return type;
    }

    public static final String getDeviceBrand(){

        return Build.BRAND;
    }

    public static final String getDeviceModel(){

        return Build.MODEL;
    }

    /**
     * Returns the locale of the current resources configuration, which follows the device or app
     * language setting.
     */
    public static final Locale getLocal(Context context) {
        if(context == null){
            return null;
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the locale's language code, for example en for an English locale, or null when no
     * locale is available.
     */
    public static final String getLocalLanguage(Context context) {
        if(context == null){
            return null;
        }

        Locale locale = getLocal(context);
        return locale == null ? null : locale.getLanguage();
    }

    public static final String getOSVersion(){

        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the default zone's long display name in the default locale, not its ID.
     */
    public static final String getTimezoneName() {

        TimeZone t = TimeZone.getDefault();
        return t != null ? t.getDisplayName() : null;
    }

    /**
     * Scans /proc/cpuinfo line by line and returns the text after the colon on the first line that
     * looks like a Hardware, model name or Processor entry. For example, the line "Hardware : ABC
     * 123" gives "ABC 123". It returns null when the file is missing, unreadable or has no such
     * line.
     */
    public static final String getCPUModel() {
        File file = new File("/proc/cpuinfo");
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // The three patterns are tried per line, so whichever matching entry comes first in
            // the file wins. An earlier Processor line beats a later Hardware line.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {

                Matcher modelMatcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)").matcher(line);
                if (modelMatcher.matches()) {
                    return modelMatcher.group(1);
                }

                // Hardware and model name match in any letter case, but model name needs exactly
                // one whitespace character between its words. Processor must match with its exact
                // capitalisation.
                modelMatcher = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)").matcher(line);
                if (modelMatcher.matches()) {
                    return modelMatcher.group(1);
                }

                modelMatcher = Pattern.compile("Processor\\s*:\\s*(.*)").matcher(line);
                if (modelMatcher.matches()) {
                    return modelMatcher.group(1);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns the MemTotal figure from /proc/meminfo in kilobytes, exactly as written. For
     * example, "MemTotal:  3876544 kB" gives 3876544. It returns 0 when the file is missing, no
     * line matches, or the number does not parse.
     */
    public static final long getTotalMemorySize() {

        File file = new File("/proc/meminfo");
        if (!file.exists()) {
            return 0;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The lazy group with \s* before kB strips the padding. matches() requires kB to
                // end the line, so a line with other trailing text is skipped.
                Matcher m = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]").matcher(line);
                if (m.matches()) {
                    String s = m.group(1);
                    return Long.parseLong(s);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Reads this app's own package info with no flags. A null context or a NameNotFoundException
     * gives 0.
     */
    public static final int getVersionCode(Context context) {

        if(context == null){
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Works like getVersionCode but returns the version name string, or null on failure.
     */
    public static final String getVersionName(Context context) {

        if(context == null){
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

}
