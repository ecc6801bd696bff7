/*
 * Stand-in for the Toutiao (Ocean Engine) tracker (not served by any registry; the callers import
 * it from this package): it keeps the config it was initialised with and prints each event it
 * would send, instead of sending it. Events before init are dropped, as the tracker has no app id
 * to send them under.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class ToutiaoTracker {
    public static ToutiaoConfig config;

    public static void init(Context context, ToutiaoConfig toutiaoConfig) {
        config = toutiaoConfig;
        if (config.autoStart) {
            onEvent("launch", null);
        }
    }

    public static void onEvent(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        System.out.println("[toutiao] app=" + config.appId + " channel=" + config.channel + " " + event
                + (params == null ? "" : " " + params));
    }

    public static void onResume(Activity activity) {
        onEvent("page_resume", pageOf(activity));
    }

    public static void onPause(Activity activity) {
        onEvent("page_pause", pageOf(activity));
    }

    private static JSONObject pageOf(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", activity.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
