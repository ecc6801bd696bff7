/*
 * Stand-in for the Baidu ad-conversion tracker (not served by any registry): it keeps its settings
 * and prints each action it would send, instead of sending it.
 */
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

public class BaiduAction {
    public static long userActionSetId;
    public static String secretKey;
    public static int activateInterval;
    public static int privacyStatus;
    public static boolean printLog;

    public static void init(Context context, long actionSetId, String appSecretKey) {
        userActionSetId = actionSetId;
        secretKey = appSecretKey;
    }

    public static void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        System.out.println("[baidu] " + action + (params == null ? "" : " " + params));
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
