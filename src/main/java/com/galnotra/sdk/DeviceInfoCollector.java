/*
 * Adds the OS name, release, API level, device model, brand, manufacturer and primary CPU ABI from
 * android.os.Build to a JSON object and returns true. The constructor passes the fixed flags true
 * and false to the base and ignores its context.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息采集(device)
 */
public class DeviceInfoCollector extends DeviceInfoBase {
    public DeviceInfoCollector(Context context) {
        super(true, false);
    }

    @Override
    public boolean addDeviceInfo(JSONObject jsonObject) throws JSONException {
        jsonObject.put("os", "Android");
        jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
        jsonObject.put("os_api", android.os.Build.VERSION.SDK_INT);
        jsonObject.put("device_model", android.os.Build.MODEL);
        jsonObject.put("device_brand", android.os.Build.BRAND);
        jsonObject.put("device_manufacturer", android.os.Build.MANUFACTURER);

        jsonObject.put("cpu_abi", android.os.Build.CPU_ABI);

        return true;
    }
}
