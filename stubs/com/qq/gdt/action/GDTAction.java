/*
 * Stand-in for Tencent's GDT user-action tracker (not served by any registry): it keeps its
 * settings and prints each action it would send, instead of sending it.
 */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

public class GDTAction {
    public static String userActionSetId;
    public static String appSecretKey;
    public static String channel;

    public static void init(Context context, String actionSetId, String secretKey, String channelId) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
        channel = channelId;
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        System.out.println("[gdt] " + action + (params == null ? "" : " " + params));
    }
}
