/*
 * Forwards the SDK's analytics calls to the Toutiao tracker and game-report API. Every entry point
 * except onActivityCreated first asks AppUtils.isFilter about the "toutiao" key, and if that check
 * is true it logs at debug level and returns. Generic events are copied into a new map that drops
 * entries with an empty key or value, then sent as a JSONObject. Register, login and purchase map
 * to fixed ToutiaoGameReport calls. The tracker is initialised by whichever create hook, in-SDK or
 * in-main, runs first, and the static initialized flag turns the other into a no-op.
 */
package com.galnotra.sdk.base.report.toutiao;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.ToutiaoConfig;
import com.galnotra.sdk.ToutiaoGameReport;
import com.galnotra.sdk.ToutiaoTracker;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToutiaoReporter extends Reporter {

    /**
     * Shared by both create hooks and set true after ToutiaoTracker.init, so init runs once while
     * this class is loaded.
     */
    public static Boolean initialized = false;

    @Override
    public void report(String eventType, String str, Map<String, String> map) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "report filter: toutiao");
            return;
        }

        // An event without a name is dropped before any map is built.
        if (TextUtils.isEmpty(eventType)){
            return;
        }

        // LinkedHashMap keeps the caller's iteration order in the JSON; e.g. {a=1, b=""} becomes
        // {"a":"1"}.
        Map<String, String> eventMap = new LinkedHashMap<>();
        if (map != null && !map.isEmpty()){
            for(String key: map.keySet()){
                String value = map.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                    eventMap.put(key, map.get(key));
                }
            }
        }

        ToutiaoTracker.onEvent(eventType, new JSONObject(eventMap));
    }

    /**
     * Same filtering and copying as report; only the filter log message differs.
     */
    @Override
    public void reportEvent(String eventType, String str, Map<String, String> map) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportInMainProcess filter: toutiao");
            return;
        }

        if (TextUtils.isEmpty(eventType)){
            return;
        }

        Map<String, String> eventMap = new LinkedHashMap<>();
        if (map != null && !map.isEmpty()){
            for(String key: map.keySet()){
                String value = map.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                    eventMap.put(key, map.get(key));
                }
            }
        }

        ToutiaoTracker.onEvent(eventType,new JSONObject(eventMap));
    }

    @Override
    public void reportRegister() {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportRegister filter: toutiao");
            return;
        }

        // The base implementation runs before the Toutiao call; the main-process variant below
        // does not call it.
        super.reportRegister();
        // Register is always reported with the fixed method "wechat" and success true, whatever
        // the user.
        ToutiaoGameReport.onRegister("wechat", true);
    }

    @Override
    public void reportRegisterInMainProcess(User user) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportRegisterInMainProcess filter: toutiao");
            return;
        }

        LLog.d("toutiaoreport", "oaidStr==reportRegisterInMainProcess");
        ToutiaoGameReport.onRegister("wechat", true);
    }

    @Override
    public void reportLoginInMainProcess(User user) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportLoginInMainProcess filter: toutiao");
            return;
        }

        LLog.d("ReportCenter", "oaidStr==reportLoginInMainProcess");
        ToutiaoGameReport.onLogin("login", true);
    }

    @Override
    public void reportWithRevenue(String eventType, String str, String revenueType, double revenue, Map<String, String> map) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportWithRevenue filter: toutiao");
            return;
        }

        // Each non-empty pair is appended with a leading '=', so {sku=gem, qty=2} gives
        // "=sku=gem=qty=2" in the map's iteration order.
        String extra = "";
        if (map != null && !map.isEmpty()){
            for(String key: map.keySet()){
                String value = map.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                    extra = extra + "=" + key + "=" + value;
                }
            }
        }

        // eventType is sent as the item type and the quantity is fixed at 1. The revenue is cast
        // to int, which truncates toward zero, so 6.99 becomes 6.
        ToutiaoGameReport.onPurchase(eventType, "", extra, 1, "", revenueType, true, (int) revenue);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportPauseInMainProcess filter: toutiao");
            return;
        }

        // Pause and resume are only forwarded for a non-null activity.
        if (activity != null){
            ToutiaoTracker.onPause(activity);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "reportResumeInMainProcess filter: toutiao");
            return;
        }

        if (activity != null){
            ToutiaoTracker.onResume(activity);
        }
    }

    @Override
    public void onCreateInSdk() {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "onCreateInSDKProcess filter: toutiao");
            return;
        }

        // Either create hook may run first; the flag set at the end makes the later one return
        // here.
        if (initialized){
            return;
        }

        Application app = LilithSDK.getInstance().getApplication();
        String channelID = LoggerAppUtils.getChannelID(app);
        // The app id is read from SDK config with null as the default, so a missing key reaches
        // ToutiaoConfig as null.
        String appId = AppUtils.getConfigValue(app, "lilith_sdk_toutiao_app_id", String.class, null);
        ToutiaoConfig config = new ToutiaoConfig(appId, channelID);
        // Report mode 0, auto start on, A/B off and play tracking on; onCreateInMain repeats these
        // settings, so change both together.
        config.setReportMode(0);
        config.setAutoStart(true);
        config.setAbEnabled(false);
        config.setPlayEnabled(true);
        // Initialised with the application context rather than an Activity.
        ToutiaoTracker.init(app.getApplicationContext(), config);

        initialized = true;
        LLog.e("ReportCenter","wrapEvent==onCreateInSDKProcess");
    }

    @Override
    public void onCreateInMain() {

        if (AppUtils.isFilter("toutiao")) {
            LLog.d("ReportCenter", "onCreateInMainProcess filter: toutiao");
            return;
        }

        if (initialized){
            return;
        }

        Application app = LilithSDK.getInstance().getApplication();

        String channelID = LoggerAppUtils.getChannelID(app);
        String appId = AppUtils.getConfigValue(app, "lilith_sdk_toutiao_app_id", String.class, null);
        ToutiaoConfig config = new ToutiaoConfig(appId, channelID);
        config.setReportMode(0);
        config.setAutoStart(true);
        config.setAbEnabled(false);
        config.setPlayEnabled(true);
        ToutiaoTracker.init(app.getApplicationContext(), config);

        initialized = true;
        LLog.e("ReportCenter","wrapEvent==onCreateInMainProcess");
    }
}
