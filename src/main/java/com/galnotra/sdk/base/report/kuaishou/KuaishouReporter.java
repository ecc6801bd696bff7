/*
 * Relays SDK lifecycle and game events to KuaishouAction. onCreateInMain builds a KuaishouConfig
 * from the configured app id, name and debug flag, initializes KuaishouAction and calls activate.
 * The other hooks forward registration, payment, page resume and pause, and four named game
 * events: next-day stay, week stay, level-up and role creation. Each hook except onCreateInSdk
 * checks AppUtils.isFilter("kuaishou") and returns when it is true. All hooks except
 * onCreateInMain catch exceptions and log them at debug level.
 */
package com.galnotra.sdk.base.report.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.galnotra.sdk.KuaishouAction;
import com.galnotra.sdk.KuaishouConfig;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * 快手
 */

public class KuaishouReporter extends Reporter {
    public static final String TAG = "KuaishouReporter";

    @Override
    public void reportEvent(String eventName, String category, Map<String, String> params) {
        // params must not be null: this log line reads it before the try block, so a null map
        // throws NullPointerException to the caller.
        LLog.d(TAG, "reportInMainProcess===" + " name" + eventName + "=" + params.get("event_value1"));
        try {
            if (AppUtils.isFilter("kuaishou")) {
                LLog.d("ReportCenter", "reportInMainProcess filter: kuaishou");
                return;
            }
            LLog.d(TAG, "reportInMainProcess: kuaishou");
            // Only these four names are forwarded, and any other event name does nothing. A null
            // eventName throws here and is caught and logged below.
            if (eventName.equals("event_nextday_stay")) {//次日留存
                KuaishouAction.onNextDayStay();
            } else if (eventName.equals("event_week_stay")) {//7日留存
                KuaishouAction.onWeekStay();
            }else if (eventName.equals("event_levelup")) {//升级
                String value = params.get("event_value1");
                if (!TextUtils.isEmpty(value)) {
                    // A non-numeric level such as "12a" makes Integer.valueOf throw
                    // NumberFormatException. It is caught below, so that level-up is not reported.
                    KuaishouAction.onLevelUp(Integer.valueOf(value));
                }
            }else if (eventName.equals("event_role_create")) {//角色创建
                String value = params.get("event_value1");
                if (!TextUtils.isEmpty(value)) {
                    KuaishouAction.onCreateRole(value);
                }
            }
        } catch (Exception e) {
            LLog.d(TAG, "reportInMainProcess error!!!" + e.getMessage());
        }
    }

    @Override
    public void reportRevenueEvent(String eventName, String category, String currency, double amount, Map<String, String> maps) {
        try {
            if (AppUtils.isFilter("kuaishou")) {
                LLog.d("ReportCenter", "reportWithRevenueInMainProcess filter: kuaishou");
                return;
            }
            // The amount goes through as a double in the caller's units, not scaled to hundredths
            // as in the Baidu and GDT reporters. Currency, event name and map are not used.
            KuaishouAction.onPay(amount);
            LLog.d(TAG, "reportWithRevenueInMainProcess: kuaishou");
        } catch (Exception e) {
            LLog.d(TAG, "reportWithRevenueInMainProcess error!!!" + e.getMessage());
        }

    }

    @Override
    public void onCreateInMain() {
        if (AppUtils.isFilter("kuaishou")) {
            LLog.d("ReportCenter", "onCreateInMainProcess filter: kuaishou");
            return;
        }
        Application context = LilithSDK.getInstance().getApplication();
        // Without an application the method returns early, so KuaishouAction is neither
        // initialized nor activated.
        if (context == null) return;
        // A missing id or name defaults to the empty string, and the debug flag defaults to false.
        String appID = AppUtils.getConfigValue(context, "lilith_sdk_kuaishou_app_id", String.class, "");
        String userName = AppUtils.getConfigValue(context, "lilith_sdk_kuaishou_name", String.class, "");
        boolean isDebug = AppUtils.getConfigValue(context, "lilith_sdk_is_debug", Boolean.class, false);
        // The configured name is used as both app name and channel. There is no try block here, so
        // an exception from init or activate reaches the caller.
        KuaishouAction.init(KuaishouConfig.Builder.newBuilder(context)
                .setAppId(appID)
                .setAppName(userName)
                .setChannel(userName)
                .setDebug(isDebug)
                .build());
        KuaishouAction.activate();
        LLog.d(TAG,"onCreateInMainProcess===init success" + appID +  userName + isDebug);
    }

    @Override
    public void reportRegisterInMainProcess(User user) {
        try {
            if (AppUtils.isFilter("kuaishou")) {
                LLog.d("ReportCenter", "reportRegisterInMainProcess filter: kuaishou");
                return;
            }
            KuaishouAction.onRegister();
            LLog.d(TAG, "reportRegisterInMainProcess: kuaishou");
        } catch (Exception e) {
            LLog.d(TAG, "reportRegisterInMainProcess error!!!" + e.getMessage());
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        try {
            if (AppUtils.isFilter("kuaishou")) {
                LLog.d("ReportCenter", "reportResumeInMainProcess filter: kuaishou");
                return;
            }
            // Paired with onPagePause in onActivityPause for the same activity.
            KuaishouAction.onPageResume(activity);
            LLog.d(TAG, "reportResumeInMainProcess: kuaishou");
        } catch (Exception e) {
            LLog.d(TAG, "reportResumeInMainProcess error!!!" + e.getMessage());
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        try {
            if (AppUtils.isFilter("kuaishou")) {
                LLog.d("ReportCenter", "reportPauseInMainProcess filter: kuaishou");
                return;
            }
            KuaishouAction.onPagePause(activity);
            LLog.d(TAG, "reportPauseInMainProcess: kuaishou");
        } catch (Exception e) {
            LLog.d(TAG, "reportPauseInMainProcess error!!!" + e.getMessage());
        }
    }

    @Override
    public void onCreateInSdk() {
    }
}
