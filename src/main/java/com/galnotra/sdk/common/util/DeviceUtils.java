package com.galnotra.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.logalihelper.utils.Info;

import java.util.Locale;
import java.util.UUID;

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
     * True on HarmonyOS, whose Huawei build class names the OS brand "harmony"; false wherever
     * that class is absent.
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equals(brand);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The network type's name ("WIFI", "MOBILE", ...), or "NONE" when the device is offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * The device's preferred ABI, e.g. "arm64-v8a".
     */
    public static String getDeviceAbi() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    /**
     * True on an emulator image, whose hardware ids are the same on every instance.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * Marks this device as odd: the server said (code 161) that its device id is shared with
     * other devices, so from now on guest login uses an id of this install's own.
     */
    public static void setStatusToOddDevice(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(ActionNames.PrefKeys.ODD_DEVICE, Context.MODE_PRIVATE).edit()
                .putBoolean(ActionNames.PrefKeys.IS_ODD_DEVICE, true).apply();
    }

    /**
     * For a device marked odd, the random id kept for this install; null for any other device.
     */
    public static String getOddDeviceCompatUniqueId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(ActionNames.PrefKeys.ODD_DEVICE, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(ActionNames.PrefKeys.IS_ODD_DEVICE, false)) {
            return null;
        }
        return getSavedUuid(prefs, ActionNames.PrefKeys.UUID_ODD);
    }

    /**
     * On an emulator, the random id kept for this install; on a device, its device id (null
     * without the phone permission).
     */
    public static String getEmulatorCompatUniqueId(Context context) {
        if (context == null) {
            return null;
        }
        if (isEmulator()) {
            SharedPreferences prefs = context.getSharedPreferences(ActionNames.PrefKeys.EMULATOR, Context.MODE_PRIVATE);
            prefs.edit().putBoolean(ActionNames.PrefKeys.IS_EMULATOR, true).apply();
            return getSavedUuid(prefs, ActionNames.PrefKeys.UUID);
        }
        return Info.getDeviceId(context);
    }

    /**
     * An id the device always has: its Android id, else the random id kept for this install.
     */
    public static String getMustDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Info.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return getSavedUuid(context.getSharedPreferences(ActionNames.PrefKeys.EMULATOR, Context.MODE_PRIVATE), ActionNames.PrefKeys.UUID);
    }

    /**
     * The random id under the key, made and saved on first use.
     */
    private static String getSavedUuid(SharedPreferences prefs, String key) {
        String uuid = prefs.getString(key, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uuid).apply();
        }
        return uuid;
    }

    /**
     * The OAID comes from the phone maker's service, which this device does not offer.
     */
    public static void initOaid(Application application) {
    }
}
