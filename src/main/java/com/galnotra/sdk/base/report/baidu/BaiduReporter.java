/*
 * Forwards SDK lifecycle, registration, revenue and permission-result callbacks to the BaiduAction
 * SDK. Each method except onCreateInSdk first asks AppUtils.isFilter("baidu") and returns at once
 * when it is true, so a filtered channel sends nothing. init hands BaiduAction the configured
 * action set id, secret key and log switch. onCreateInMain sets the activation interval and
 * privacy status on the application. Revenue goes to the superclass first, then to Baidu as a
 * PURCHASE action with the amount in hundredths.
 */
package com.galnotra.sdk.base.report.baidu;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.baidu.mobads.action.BaiduAction;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * baidu
 */
public class BaiduReporter extends Reporter {
    public static final String TAG = "BaiduReporter";
    public static final String CHANNEL = "baidu";

    @Override
    public void onCreateInMain() {
        if (AppUtils.isFilter("baidu")) {
            LLog.d(TAG, "onCreateInMainProcess filter: baidu");
            return;
        }
        // An exception from either setter is only logged as a warning, so the caller carries on.
        try {
            BaiduAction.setActivateInterval(LilithSDK.getInstance().getApplication(), 7);
            BaiduAction.setPrivacyStatus(1);
            LLog.d(TAG, "onCreateInMainProcess");
        } catch (Exception e) {
            LLog.w(TAG, "onCreateInMainProcess fail", e);
        }
    }

    @Override
    public void onCreateInSdk() {
        LLog.e(TAG, "onCreateInSDKProcess start");
    }

    @Override
    public void reportRevenueEvent(String name, String category, String currency, double amount, Map<String, String> maps) {
        if (AppUtils.isFilter("baidu")) {
            LLog.d(TAG, "reportWithRevenueInMainProcess filter: baidu");
            return;
        }
        // The superclass handles the event before the Baidu send, so its work still happens if
        // building the JSON or logAction below throws.
        super.reportRevenueEvent(name, category, currency, amount, maps);

        try {
            JSONObject json = new JSONObject();
            // Sent in hundredths, rounded to the nearest: 19.99 becomes 1999. A double beyond the
            // int range narrows to Integer.MAX_VALUE or MIN_VALUE.
            int mount = (int) Math.rint(amount * 100);
            LLog.d(TAG, "revenue int = " + mount);

            json.put("purchase_money", mount);

            BaiduAction.logAction("PURCHASE", json);
            LLog.d(TAG, "reportWithRevenueInMainProcess");
        } catch (Exception e) {
            // Failures go to the stack trace, not to LLog, and the method still returns normally.
            e.printStackTrace();
        }
    }


    public void init(Context context) {
        if (AppUtils.isFilter("baidu")) {
            LLog.d(TAG, "init filter: baidu");
            return;
        }
        LLog.d(TAG, "init");
        Boolean debugKey = AppUtils.getConfigValue(context, "lilith_sdk_is_debug", Boolean.class, null);
        // Boolean.TRUE.equals turns a missing (null) debug flag into false without an unboxing
        // NullPointerException.
        BaiduAction.setPrintLog(Boolean.TRUE.equals(debugKey));
        // The action set id is read as a String and parsed here, so it must be a decimal integer.
        // A missing or non-numeric value makes parseInt throw NumberFormatException, and nothing
        // in init catches it.
        BaiduAction.init(context,
                Integer.parseInt(AppUtils.getConfigValue(context, "lilith_sdk_baidu_user_action_set_id", String.class, null)),
                AppUtils.getConfigValue(context, "lilith_sdk_baidu_app_secret_key", String.class, null));
    }

    @Override
    public void reportRegisterInMainProcess(User user) {
        if (AppUtils.isFilter("baidu")) {
            LLog.d(TAG, "reportRegisterInMainProcess filter: baidu");
            return;
        }
        // Unlike onCreateInMain and reportRevenueEvent, this call has no try block, so an
        // exception from logAction reaches the caller.
        BaiduAction.logAction("REGISTER");
        LLog.d(TAG, "reportRegisterInMainProcess");
    }


    public void reportRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (AppUtils.isFilter("baidu")) {
            LLog.d(TAG, "reportRequestPermissionsResult filter: baidu");
            return;
        }
        LLog.d(TAG, "reportRequestPermissionsResult");
        if (Build.VERSION.SDK_INT < 23) {       // no runtime permissions below API 23: report READ_PHONE_STATE as granted
            // A grant result of 0 equals PackageManager.PERMISSION_GRANTED. On this branch the
            // caller's requestCode, permissions and grantResults are ignored.
            BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        } else {
            // From API 23 on, the real runtime result is passed through unchanged.
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
