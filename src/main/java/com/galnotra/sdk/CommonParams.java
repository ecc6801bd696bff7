/*
 * Fills a caller-supplied JSON object with fields shared by every report: event time, SDK version,
 * app identity from the AppInfo singleton, and a snapshot of device, locale, network and
 * identifier values. The single static method writes each field through JsonUtils in one pass, in
 * a fixed order. Most device values are read through the Context that AppInfo's instance returns,
 * while the global id and OAID come from static AppInfo getters.
 */
package com.galnotra.sdk;

import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

public class CommonParams {
    public static void fillCommonFields(JSONObject jsonObject) {
        //host id info
        JsonUtils.putDouble(jsonObject, "eventTimestamp", System.currentTimeMillis());//事件时间
        // The numeric version and the version name are separate hard-coded values, so both need
        // updating together.
        JsonUtils.putDouble(jsonObject, "sdkVersion", 1.0); // sdk version
        JsonUtils.putString(jsonObject, "sdkVersionName", "1.0.8"); // sdk version name
        JsonUtils.putString(jsonObject, "appId", AppInfo.getInstance().getAppId()); // app id
        JsonUtils.putString(jsonObject, "appName", AppInfo.getInstance().getAppName()); // app name
        JsonUtils.putString(jsonObject, "appChannel", AppInfo.getInstance().getAppChannel()); // app channel
        JsonUtils.putString(jsonObject, "packageName", AppInfo.getInstance().getPackageName()); // package name

        // device info
        JsonUtils.putString(jsonObject, "osType", "Android"); // OS类型 android
        JsonUtils.putString(jsonObject, "osVersion", Build.VERSION.RELEASE); // 操作系统版本号
        JsonUtils.putString(jsonObject, "deviceModel", Build.MODEL); // 型号
        JsonUtils.putString(jsonObject, "deviceBrand", Build.BRAND); // 品牌
        JsonUtils.putString(jsonObject, "deviceManufacturer", Build.MANUFACTURER); // 制造商
        // Plain string concatenation joins name and version with one space; a null part becomes
        // the text "null", so two nulls give "null null".
        JsonUtils.putString(jsonObject, "rom", RomUtils.getRomName() + " " + RomUtils.getRomVersion()); //rom 信息
        JsonUtils.putString(jsonObject, "cpuAbi", Build.CPU_ABI); //CPU 架构
        // Density and the pixel height and width below are written as doubles, not integers.
        JsonUtils.putDouble(jsonObject, "densityDpi", DeviceInfo.getDensityDpi(AppInfo.getInstance().getContext())); //屏幕密度 尺寸密度
        JsonUtils.putDouble(jsonObject, "displayH", DeviceInfo.getDisplayHeight(AppInfo.getInstance().getContext())); //设备高度 像素
        JsonUtils.putDouble(jsonObject, "displayW", DeviceInfo.getDisplayWidth(AppInfo.getInstance().getContext())); //设备宽度 像素
        JsonUtils.putString(jsonObject, "language", Locale.getDefault().getLanguage()); //系统语言
        JsonUtils.putString(jsonObject, "timezone", DeviceInfo.getTimezone()); //系统时区
        JsonUtils.putString(jsonObject, "region", Locale.getDefault().getCountry()); //地区
        JsonUtils.putString(jsonObject, "imei", DeviceInfo.getImei(AppInfo.getInstance().getContext())); // imei
        // The global id and OAID use static AppInfo getters rather than the instance used above.
        JsonUtils.putString(jsonObject, "globalId", AppInfo.getGlobalId()); //全局did
        JsonUtils.putString(jsonObject, "ua", DeviceInfo.getUserAgent(AppInfo.getInstance().getContext())); //ua
        JsonUtils.putString(jsonObject, "oaid", AppInfo.getOaid()); // oaid
        JsonUtils.putString(jsonObject, "mac", DeviceInfo.getMacAddress(AppInfo.getInstance().getContext())); // mac
        JsonUtils.putString(jsonObject, "clientIp", DeviceInfo.getClientIp()); // client ip
        JsonUtils.putString(jsonObject, "netType", NetworkUtils.getNetworkTypeName(AppInfo.getInstance().getContext())); //网络类型
        JsonUtils.putString(jsonObject, "androidId", DeviceInfo.getAndroidId(AppInfo.getInstance().getContext())); // androidId
        JsonUtils.putString(jsonObject, "appList", DeviceInfo.getAppList(AppInfo.getInstance().getContext())); // installApp
    }
}
