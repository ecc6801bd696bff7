/*
 * Holds app-level helpers: reading a string resource by name, reading a channel id from a bundled
 * properties asset, and producing a UTC timestamp string. It also decides whether an install
 * report is due by comparing the version code and channel id saved in a private SharedPreferences
 * file with the running app's values. reportInstall runs that check first and then gathers device
 * and app fields into a map, keeping only non-empty values. isReportNeeded caches its latest
 * answer in an instance field, and the other helpers are static and keep no state.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class LoggerAppUtils {

    /**
     * Holds the last answer of isReportNeeded; every branch of that method assigns it before
     * returning.
     */
    private boolean isInstallReportNeeded = false;

    /**
     * Looks the resource up by name at runtime in the app's own package. A null context gives ""
     * rather than defaultValue, while an unknown name or a NotFoundException gives defaultValue.
     */
    public static final String getStringConfigValue(Context context, String name, String defaultValue){
        if(context == null){
            Logger.e("LoggerAppUtils", "context is null");
            return "";
        }
        Resources resources = context.getApplicationContext().getResources();
        int resId = resources.getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string with that name exists, so only a positive id is
        // read.
        if (resId > 0){
            try {
                return resources.getString(resId);
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private void reportInstall(Context context) {

        if (!isReportNeeded(context)) {  // 不需要上报install
            return;
        }
        // Each field goes through putInfoToMap, so the map ends up holding only keys whose value
        // was non-empty.
        Map<String, String> parameters = new HashMap<>();

        putInfoToMap(parameters, "device_brand", Info.getDeviceBrand());
        putInfoToMap(parameters, "device_carrier", Info.getDeviceCarrier(context));
        putInfoToMap(parameters, "device_model", Info.getDeviceModel());
        putInfoToMap(parameters, "device_type", Info.getDeviceType(context));

        putInfoToMap(parameters, "language", Info.getLocalLanguage(context));
        putInfoToMap(parameters, "os_name", "android");
        putInfoToMap(parameters, "os_version", Info.getOSVersion());
        putInfoToMap(parameters, "app_version", Info.getVersionName(context));

        putInfoToMap(parameters, "package_name", context == null ? "" : context.getPackageName());
        // Seconds since the epoch, truncated to int, so 12,345,678 ms becomes "12345".
        putInfoToMap(parameters, "event_time", ""+(int)(System.currentTimeMillis() / 1000));

        putInfoToMap(parameters, "android_id", Info.getAndroidId(context));
        putInfoToMap(parameters, "google_aid", Info.getGoogleAdId(context));
        putInfoToMap(parameters, "mac_address", Info.getMacAddress(context));

        putInfoToMap(parameters, "imei", Info.getDeviceId(context));
        putInfoToMap(parameters, "serial_number", Info.getSerialNumber(context));
        putInfoToMap(parameters, "imsi", Info.getIMSI(context));
    }

    /**
     * Skips a null map, an empty key, and a null or empty value, so a missing field and an empty
     * field both leave the key out.
     */
    private void putInfoToMap(Map<String, String> map, String key, String value){
        if(map != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            map.put(key, value);
        }
    }

    /**
     * Decision: a null context gives false, and a missing or different saved version code gives
     * true. With the same version code, a non-empty saved channel gives true only if it differs
     * from the asset channel, which includes a null current channel. An empty saved channel gives
     * true only if the current channel is non-empty.
     */
    public boolean isReportNeeded(Context context) {
        if (context == null) {
            return isInstallReportNeeded = false;
        }
        // The preference file name is the package name followed by ".lilith.logger.install", so
        // each app keeps its own record.
        SharedPreferences preferences = context.getSharedPreferences(String.format(Locale.US, "%s.lilith.logger.install", context.getPackageName()), Context.MODE_PRIVATE);
        if (preferences.contains("lilith_logger_version_code") && preferences.getInt("lilith_logger_version_code", 0) == Info.getVersionCode(context)) {
            // 版本号相同
            String channelIdInSP = preferences.getString("lilith_logger_channel_id", null);
            String channelIdInCurrVersion = getChannelID(context);
            if (!TextUtils.isEmpty(channelIdInSP)) {
                // 保存的chanel_id 不为空
                isInstallReportNeeded = !channelIdInSP.equals(channelIdInCurrVersion);  // 新版本的chanel_id与老版本不同就上报
                return isInstallReportNeeded;
            } else {
                if (TextUtils.isEmpty(channelIdInCurrVersion)) {
                    isInstallReportNeeded = false;
                } else {
                    isInstallReportNeeded = true;
                }
                return isInstallReportNeeded;
            }
        } else {
            return isInstallReportNeeded = true;
        }
    }

    /**
     * Reads the channel_id key from assets/channel.properties. A null context gives null, a
     * missing key gives null, and an IOException, such as an absent file, gives "".
     */
    public static final String getChannelID(Context context) {
        if (context == null) {
            return null;
        }
        String id = "";
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open("channel.properties");
            Properties props = new Properties();
            props.load(inputStream);

            // The finally block still closes the stream after this return.
            return props.getProperty("channel_id", null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm:ss" string by moving the local calendar back by its zone and DST
     * offsets. With a +8h zone and no DST, local 10:05:03 becomes 02:05:03.
     */
    public static String getUTCTimeStr() {
        String time = "";
        DateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer utcTime = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        // shift local time back by the zone and daylight offsets to get UTC
        cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January (0) becomes "01".
        String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
        String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
        String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", cal.get(Calendar.MINUTE));
        String second = String.format("%02d", cal.get(Calendar.SECOND));
        utcTime.append(year).append("-").append(month).append("-").append(day).append(" ");
        utcTime.append(hour).append(":").append(minute).append(":").append(second);
        try {
            // The parsed date is discarded; the parse only confirms the built string matches the
            // pattern, and a failure leaves time as "".
            bjSdf.parse(utcTime.toString());
            time = utcTime.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
