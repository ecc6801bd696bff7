/*
 * Stand-in for the Kuaishou ad-conversion SDK (not served by any registry; the callers import it
 * from this package): it keeps the config it was initialised with and prints each action it would
 * send, instead of sending it. Actions before init are dropped, as the SDK has no app id to send
 * them under.
 */
package com.galnotra.sdk;

import android.app.Activity;

public class KuaishouAction {
    public static KuaishouConfig config;

    public static void init(KuaishouConfig kuaishouConfig) {
        config = kuaishouConfig;
    }

    public static void activate() {
        log("ACTIVATE", "");
    }

    public static void onNextDayStay() {
        log("NEXT_DAY_STAY", "");
    }

    public static void onWeekStay() {
        log("WEEK_STAY", "");
    }

    public static void onLevelUp(int level) {
        log("LEVEL_UP", "level=" + level);
    }

    public static void onCreateRole(String roleName) {
        log("CREATE_ROLE", "role=" + roleName);
    }

    public static void onPay(double amount) {
        log("PAY", "amount=" + amount);
    }

    public static void onRegister() {
        log("REGISTER", "");
    }

    public static void onPageResume(Activity activity) {
        log("PAGE_RESUME", activity == null ? "" : "page=" + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        log("PAGE_PAUSE", activity == null ? "" : "page=" + activity.getClass().getName());
    }

    private static void log(String action, String params) {
        if (config == null) {
            return;
        }
        System.out.println("[kuaishou] app=" + config.appId + " channel=" + config.channel + " " + action
                + (params.isEmpty() ? "" : " " + params));
    }
}
