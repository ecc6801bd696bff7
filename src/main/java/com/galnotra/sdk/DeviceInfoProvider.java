/*
 * Builds a JSON object of Android id, OS name and version, device model and app version name, and
 * returns it as a string.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.logalihelper.utils.Info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device description that a login sends as "device_info".
 */
public class DeviceInfoProvider {

    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("android_id", Info.getAndroidId(context));
            info.put("os_type", "android");
            info.put("os_version", Info.getOSVersion());
            info.put("device_model", Info.getDeviceModel());
            info.put("app_version", Info.getVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
