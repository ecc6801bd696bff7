/*
 * Maps SDK reporting hooks onto GDTAction calls. onStart initializes GDTAction from the configured
 * app id and secret and then logs START_APP. Both register hooks log REGISTER. report sends any
 * named event with its parameters as JSON, and reportWithRevenue builds a fixed purchase-style
 * JSON payload. The hooks that report check AppUtils.isFilter("gdt") first and return when it is
 * true. Every GDTAction call sits in a try block whose exceptions are only logged. onCreateInMain
 * and onCreateInSdk do nothing, so GDTAction is set up only in onStart.
 */
package com.galnotra.sdk.base.report.gdt;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.qq.gdt.action.GDTAction;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gdt
 */
public class GDTReport extends Reporter {


    @Override
    public void report(String eventName, String category, Map<String, String> params) {
        try {
            if (AppUtils.isFilter("gdt")) {
                LLog.d("ReportCenter", "report filter: gdt");
                return;
            }
            // An empty or null event name ends the call silently, before any JSON is built.
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            JSONObject json = new JSONObject(params);
            // An empty parameter map yields an empty object, so no GDT action is sent and only
            // debug lines are written. The report line below is logged either way.
            if (json.length() > 0) {
                GDTAction.logAction(eventName, json);
            } else {
                LLog.d("GDTReport", "report param is null");
            }
            LLog.d("GDTReport", "report====" + eventName);
        } catch (Exception e) {
            LLog.e("GDTReport", "e " + e.toString());
        }
    }

    @Override
    public void reportWithRevenue(String name, String category, String currency, double amount, Map<String, String> maps) {
        if (AppUtils.isFilter("gdt")) {
            LLog.d("ReportCenter", "reportWithRevenue filter: gdt");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            LLog.d("GDTReport", "reportWithRevenue name is null");
            return;
        }
        // Each entry with a non-empty key and value appends "=key=value". For example, {sku:
        // gem100, qty: 2} gives "=sku=gem100=qty=2", in the map's iteration order. A null or empty
        // map leaves content_id as the empty string.
        String contentId = "";
        if (maps != null && !maps.isEmpty()) {
            Iterator<String> iter = maps.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = maps.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                maps.put(key, value);
                contentId += "=" + key + "=" + value;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content_type", name);
            json.putOpt("content_name", "");
            json.putOpt("content_id", contentId);
            // content_number and is_success are fixed at 1 and true, whatever the caller passes.
            json.putOpt("content_number", 1);
            json.putOpt("payment_channel", "");
            // putOpt skips null values, so a null currency leaves real_currency_type out of the
            // payload instead of failing.
            json.putOpt("real_currency_type", currency);
            json.putOpt("is_success", true);
            // In hundredths, rounded to the nearest: 19.99 becomes 1999.
            json.putOpt("value", (int) Math.rint(amount * 100));
        } catch (JSONException e) {
            // A JSONException only stops filling the object. The fields added so far are still
            // sent below.
            LLog.w("GDTReport", "reportWithRevenue==error==" + e.getMessage());
            e.printStackTrace();
        }
        try {
            LLog.d("GDTReport", "json====" + json);
            // Any casing of "Purchase" is sent as the PURCHASE action type. Every other name is
            // sent as given.
            if (name.equalsIgnoreCase("Purchase")) {
                GDTAction.logAction("PURCHASE", json);
            } else {
                GDTAction.logAction(name, json);
            }
        } catch (Exception e) {
            LLog.e("GDTReport", "e " + e.toString());
        }
    }

    @Override
    public void onCreateInMain() {
    }

    @Override
    public void onStart() {
        try {
            if (AppUtils.isFilter("gdt")) {
                LLog.d("ReportCenter", "initGdtForOnCreate filter: gdt");
                return;
            }
            Application context = LilithSDK.getInstance().getApplication();
            // Without an application nothing is initialized and START_APP is not logged; the
            // method just returns.
            if (context == null) {
                LLog.w("GDTReport", "initGdtForOnCreate ===application is null");
                return;
            }
            // Both lookups default to null, so missing config values reach GDTAction.init as null.
            String appId = AppUtils.getConfigValue(context, "lilith_sdk_gdt_app_id", String.class, null);
            String secret = AppUtils.getConfigValue(context, "lilith_sdk_gdt_app_secret", String.class, null);
            LoggerAppUtils.getChannelID(context);
            GDTAction.init(context, appId, secret, "");
            LLog.d("ReportCenter", "initGdtForOnCreate : gdt");

            // START_APP is logged right after init, on every onStart call that passes the checks
            // above.
            GDTAction.logAction("START_APP");
        } catch (Exception e) {
            LLog.e("GDTReport", "e " + e.toString());
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        super.onActivityResume(activity);
    }

    @Override
    public void onCreateInSdk() {
    }

    @Override
    public void reportRegister() {
        // This warning is written before the filter check, so it appears even when the gdt channel
        // is filtered.
        LLog.w("GDTReport", "reportRegister==");
        try {
            if (AppUtils.isFilter("gdt")) {
                LLog.d("ReportCenter", "reportRegister filter: gdt");
                return;
            }
            GDTAction.logAction("REGISTER");
        } catch (Exception e) {
            LLog.w("GDTReport", "reportRegister=error=" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void reportRegisterInMainProcess(User user) {
        try {
            if (AppUtils.isFilter("gdt")) {
                LLog.d("ReportCenter", "reportRegisterInMainProcess filter: gdt");
                return;
            }
            GDTAction.logAction("REGISTER");
            LLog.w("GDTReport", "reportRegister==");
        } catch (Exception e) {
            LLog.w("GDTReport", "reportRegister=error=" + e.getMessage());
            e.printStackTrace();
        }
    }
}
