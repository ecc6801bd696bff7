/*
 * Holds a registry of third-party analytics reporter classes keyed by integer types from 1 to 17,
 * and forwards SDK and activity events to the reporters that exist. The static block registers
 * classes by name through reflection. A class absent from the build is skipped, so its type never
 * gets a reporter. createManager, the BaseCenter hook, builds a reporter only when
 * isReporterConfigured finds the config values that type needs. get(i) is then used either for one
 * type or in loops over 1 to 17. The reportAll families translate a generic event token into
 * per-type values using reportJson, so loadReportJson has to run before them, and they leave types
 * 14 and 15 out.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.baidu.BaiduReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class ReporterCenter extends BaseCenter<Reporter> {

    public static final String reporterTag = "ReporterCenter";

    /**
     * Filled by the static block; a later registration for the same type replaces the earlier
     * class.
     */
    public static final Map<Integer, Class<? extends Reporter>> reporterClasses = new HashMap<Integer, Class<? extends Reporter>>();

    /**
     * 实例化报表类
     */
    public final static Reporter createReporter(Class<? extends Reporter> name) {
        // Uses the class's no-argument constructor via reflection. Any failure is printed and
        // yields null, the same result as a null class.
        Reporter reporter = null;
        if (name == null) {
            return null;
        }
        try {
            reporter = name.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reporter == null) {
            return null;
        }
        return reporter;
    }


    /**
     * 注册报表
     */
    public static void registerReporter(final int reportType, Class<? extends Reporter> className) {
        // A null class is ignored, so any earlier registration for that type stays in place.
        if (className != null) {
            // 执行注册
            reporterClasses.put(reportType, className);
        }
    }


    /**
     * 按类名注册统计框架
     */
    public static void registerReporterByName(final int reportType, String className) {
        if (TextUtils.isEmpty(className))
            return;
        try {
            // Class.forName throws when the class is not on the classpath; the catch turns that
            // into a silent skip instead of failing class initialization.
            Class<?> clazz = Class.forName(className);
            registerReporter(reportType, (Class<? extends Reporter>) clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {

        // Type 1 gets no class here. Type 9 is registered, but isReporterConfigured has no case
        // for it, so createManager returns null for both.
        registerReporterByName(14, "com.galnotra.sdk.base.report.ali.AliTrackInteriorReporter");

        registerReporterByName(15, "com.galnotra.sdk.base.report.ali.AliCpReporter");

        registerReporterByName(2, "com.galnotra.sdk.base.report.mat.MATReporter");

        registerReporterByName(3, "com.galnotra.sdk.base.report.adjust.AdjustReporter");

        registerReporterByName(13, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");

        registerReporterByName(4, "com.galnotra.sdk.base.report.facebook.FacebookReporter");

        registerReporterByName(5, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");

        registerReporterByName(6, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");

        registerReporterByName(7, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");

        registerReporterByName(8, "com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter");

        registerReporterByName(9, "com.galnotra.sdk.domestic.reporter.GDTReporter");

        registerReporterByName(10, "com.galnotra.sdk.base.report.reyun.ReyunReporter");

        // 头条统计
        registerReporterByName(11, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");

        // 广点通
        registerReporterByName(12, "com.galnotra.sdk.base.report.gdt.GDTReport");

        // 快手
        registerReporterByName(16, "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter");

        // 百度
        registerReporterByName(17, "com.galnotra.sdk.base.report.baidu.BaiduReporter");

    }

    /**
     * Returns null for any type with no registered class.
     */
    public final static Class<? extends Reporter> getReporterClass(int reportType) {
        return reporterClasses.get(reportType);
    }

    public static boolean isReporterConfigured(int reportType) {
        // Without an Application no config can be read, so every type counts as unconfigured.
        Application app = LilithSDK.getInstance().getApplication();
        if (app == null) {
            return false;
        }
        // Each case requires every listed config value to be non-empty, read with a null default.
        // Types with no case fall through to false.
        switch (reportType) {
            case 2:
                // MAT
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_mat_ad_id", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_mat_conversation_key", String.class, null));
            case 3:
                // Adjust
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_adjust_app_token", String.class, null));
            case 4:
                // Facebook
                if (Build.VERSION.SDK_INT >= 15 && !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_facebook_app_id", String.class, null))) {
                    return true;
                }
                return false;
            case 5:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_apps_flyer_token", String.class, null));
            case 6:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_playphone_secret_key", String.class, null));
            case 7:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_adwords_conversion_id", String.class, null));
            case 8:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_talking_data_app_id", String.class, null));
            case 10:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_reyun_app_key", String.class, null));
            case 11:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_toutiao_app_id", String.class, null));
            case 12:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_secret", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_id", String.class, null));
            case 13:
            case 14:
            case 15:
                // Firebase 与阿里两类无需配置
                return true;
            case 16:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_kuaishou_app_id", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_kuaishou_name", String.class, null));
            case 17:
                return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_baidu_app_secret_key", String.class, null)) && !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_baidu_app_secret_key", String.class, null));
            default:
                break;
        }
        return false;
    }

    @Override
    public Reporter createManager(int reportType) {
        // 判断此类型的Reporter是否已配置
        if (isReporterConfigured(reportType)) {
            return createReporter(reporterClasses.get(reportType));
        }
        return null;
    }

    public void initAdjust() {
        try {
            // Type 3 is the Adjust slot, per isReporterConfigured. Any exception from its init is
            // printed and not rethrown.
            Reporter reporter = get(3);
            if (reporter != null) {
                reporter.initAdjustForOnCreate();
                LLog.d("adjustReport", "go adjustReport to init adjust");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportBeginLogin(int reportKey, int authType, String authId) {
        // Single-type forwarders like this one do nothing when get returns null for the key.
        Reporter reporter = get(reportKey);
        if (reporter != null) reporter.reportBeginLogin(authType, authId);
    }

    public void reportEndLogin(int reportKey, int authType, String authId, String msg, boolean succeed) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportEndLogin(authType, authId, msg, succeed);
    }


    public void reportErrorLog(int reportKey, String error) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportErrorLog(error);
    }

    public void reportDownload(int reportKey, String username, int from, String downloadUrl, String appName, boolean isHot) {
        Reporter reporter = get(reportKey);
        if (reporter != null) reporter.reportDownload(username, from, downloadUrl, appName, isHot);
    }

    public void reportWithRevenue(int reportKey, String token, String appId, String name, double num, String... args) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportWithRevenue(token, appId, name, num, args);
    }

    public void report(int reportKey, String token, String name, String... args) {
        Reporter reporter = get(reportKey);
        if (reporter != null) reporter.report(token, name, args);
    }

    public void reportPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // If type 17 held some other Reporter class, this cast would throw, and the catch
            // below absorbs it.
            BaiduReporter reporter = (BaiduReporter) get(17);
            if (reporter != null) {
                reporter.reportRequestPermissionsResult(requestCode, permissions, grantResults);
                LLog.d(reporterTag, "reportRequestPermissionsResult");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportActivityCreated(Activity activity) {
        Uri launchUri = null;
        if (activity != null)
            launchUri = activity.getIntent().getData();
        setLaunchUri(launchUri);
        // Types are visited in ascending order from 1 to 17. A type for which get returns null is
        // skipped.
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                report.onActivityCreated(activity);
            }
        }
    }

    public void reportActivityNewIntent(Activity activity, Intent intent) {
        Uri launchUri = null;
        if (intent != null)
            launchUri = intent.getData();
        // Uses the new intent's data, not the activity's original intent, so the recorded URI
        // follows the latest launch.
        setLaunchUri(launchUri);
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                report.onNewIntent(activity, intent);
            }
        }
    }

    /**
     * Last value given to setLaunchUri, including null, which overwrites an earlier URI.
     */
    public Uri launchUri;
    public void initBaidu(Context context) {
        try {
            BaiduReporter reporter = (BaiduReporter) get(17);
            if (reporter != null) {
                // Baidu initialisation needs a Context, so it is separate from the onCreate pass
                // in initReporters.
                reporter.init(context);
                LLog.d(reporterTag, "baidu init");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setLaunchUri(Uri uri){
        launchUri = uri;
        // Observers are notified only for a non-null URI, with a two-element array: the code 14
        // and the URI string.
        if (uri != null){
            Object[] newArgs = new Object[2];
            newArgs[0] = 14;
            newArgs[1] = uri.toString();
            LilithSDK.getInstance().notifySDKObservers(newArgs);
        }
    }
    public void reportCreate(Bundle bundle) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Each reporter's onSaveState receives the bundle passed to reportCreate.
                report.onSaveState(bundle);
            }
        }
    }

    public void reportLoginUser(User user) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Each present reporter gets the logged-in user through its main-process login
                // hook.
                report.reportLoginInMainProcess(user);
            }
        }
    }

    public void reportTrace(String traceName,int status,String traceContent){
        // Traces go only to type 14, with an empty string always passed as the second argument.
        Reporter report = get(14);
        if (report != null) {
            report.reportTraceLog(traceName,"",status,traceContent);
        }

    }

    public void reportAllWithRevenue(String token, String appId, String name, double num, String... args) {
        // For every type except 14 and 15, getRealName maps the generic token to a pair. first
        // replaces token and second replaces appId when reportWithRevenue is called. For example,
        // a pair (t5, n5) for type 5 leads to reportWithRevenue(5, t5, n5, name, num, args).
        for (int i = 1; i <= 17; ++i) {
            if (i == 14 || i == 15) {
                continue;
            }
            String realName;
            // The check sits inside the loop, so an empty reportJson returns on type 1, the first
            // one not skipped, and no type is reported at all.
            if (TextUtils.isEmpty(reportJson)){
                realName = "reportJson is null,cant report any";
                LLog.e("ReportCenter", realName);
                return;
            }
            Pair<String, String> tokenAndName = AppUtils.getRealName(reportJson, token, i);
            // A null pair, or a pair with both parts empty, skips only type i, and the loop goes on
            // to the next type. A pair with only one part empty is still sent.
            if (tokenAndName == null || (TextUtils.isEmpty(tokenAndName.first) && TextUtils.isEmpty(tokenAndName.second))) {
                realName = "realToken or realName is null,cant report any " + i;
                LLog.e("ReportCenter", realName);
                continue;
            }
            reportWithRevenue(i, tokenAndName.first, tokenAndName.second, name, num, args);
        }
    }

    public void reportAll(String token, String name, String... args) {
        // Same mapping as reportAllWithRevenue, except the mapped second value is passed as the
        // event name, and the name parameter itself is not forwarded.
        for (int i = 1; i <= 17; ++i) {
            if (i == 14 || i == 15) {
                continue;
            }
            String realName;
            if (TextUtils.isEmpty(reportJson)){
                realName = "reportJson is null,cant report any";
                LLog.e("ReportCenter", realName);
                return;
            }

            Pair<String, String> tokenAndName = AppUtils.getRealName(reportJson, token, i);
            // As in reportAllWithRevenue, a missing mapping for type i skips only that type.
            if (tokenAndName == null || (TextUtils.isEmpty(tokenAndName.first) && TextUtils.isEmpty(tokenAndName.second))) {
                realName = "realToken or realName is null,cant report any " + i;
                LLog.e("ReportCenter", realName);
                continue;
            }

            report(i, tokenAndName.first, tokenAndName.second, args);
        }
    }

    public void initGdt() {
        try {
            Reporter reporter = get(12);
            if (reporter != null) {
                // Type 12 is started here. Any exception is printed and not rethrown.
                reporter.onStart();
                LLog.d("gdtReport", "init gdtReport");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportWithRevenueInMainProcess(int reportKey, String token, String appId, String name, double num, String... args) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportWithRevenueInMainProcess(token, appId, name, num, args);
    }

    public void reportInMainProcess(int reportKey, String token, String name, String... args) {
        Reporter reporter = get(reportKey);
        if (reporter != null) reporter.reportInMainProcess(token, name, args);
    }

    public void onPauseMainProcess(Activity activity) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Forwards the pause to every present reporter, in type order.
                report.doOnPauseInMainProcess(activity);
            }
        }
    }

    public void reportBundleInMainProcess(Bundle bundle) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // The bundle goes to each reporter's onRestoreState.
                report.onRestoreState(bundle);
            }
        }
    }

    public void reportRegister(User user) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Each present reporter gets the registered user through its main-process hook.
                report.reportRegisterInMainProcess(user);
            }
        }
    }

    public void reportAllWithRevenueInMainProcess(String token, String appId, String name, double num, String... args) {
        LLog.d("ReporterCenter", "reportWithRevenueInMainProcess name = " + token);
        // Same token mapping and skips as reportAllWithRevenue, forwarded to the main-process
        // methods. The if/else here behaves like the continue used elsewhere.
        for (int i = 1; i <= 17; ++i) {
            if (i == 14 || i == 15) {
                continue;
            }
            if (TextUtils.isEmpty(reportJson)){
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }
            Pair<String, String> tokenAndName = AppUtils.getRealName(reportJson, token, i);
            if (tokenAndName == null || (TextUtils.isEmpty(tokenAndName.first) && TextUtils.isEmpty(tokenAndName.second))) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report any " + i);
            } else {
                reportWithRevenueInMainProcess(i, tokenAndName.first, tokenAndName.second, name, num, args);
            }
        }
    }

    public void reportAllInMainProcess(String token, String name, String... args) {
        // Mirrors reportAll for the main process; the mapped second value takes the place of the
        // name parameter, which is not forwarded.
        for (int i = 1; i <= 17; ++i) {
            if (i == 14 || i == 15) {
                continue;
            }
            String realName;
            if (TextUtils.isEmpty(reportJson)){
                realName = "reportJson is null,cant report any";
                LLog.e("ReportCenter", realName);
                return;
            }
            Pair<String, String> tokenAndName = AppUtils.getRealName(reportJson, token, i);
            // A missing mapping for type i skips only that type.
            if (tokenAndName == null || (TextUtils.isEmpty(tokenAndName.first) && TextUtils.isEmpty(tokenAndName.second))) {
                realName = "realToken or realName is null,cant report any" + i;
                LLog.e("ReportCenter", realName);
                continue;
            }
            reportInMainProcess(i, tokenAndName.first, tokenAndName.second, args);
        }
    }

    public final Uri getLaunchUri() {
        return launchUri;
    }

    public void reportVersion(int reportKey) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportGetVersion();
    }

    public void onResumeMainProcess(Activity activity) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Forwards the resume to every present reporter, in type order.
                report.doOnResumeInMainProcess(activity);
            }
        }
    }

    public void reportPauseBundle(Bundle bundle) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Each reporter's doOnPause receives this bundle, and reportResumeBundle below
                // pairs with it through doOnResume.
                report.doOnPause(bundle);
            }
        }
    }

    public void initReporters() {
        LLog.i("initReportCenter", "ReportCenter initReporters begin");
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // onCreate runs before setOwner, so a reporter's onCreate cannot rely on its owner
                // being set yet.
                report.onCreate();
                report.setOwner(this);
            }
        }
        LLog.i("initReportCenter", "ReportCenter initReporters end");
    }

    public void reportInit(int reportKey) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportInit();
    }

    public void reportResumeBundle(Bundle bundle) {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Same ordered pass as reportPauseBundle, calling doOnResume instead.
                report.doOnResume(bundle);
            }
        }
    }

    /**
     * Raw text of the reportJson.txt asset, set by loadReportJson. Until then it is null, and
     * every reportAll variant returns without reporting.
     */
    public String reportJson;

    public void loadReportJson() {
        Context context;
        String isMainProcess = "";
        // The SDK process takes its context from SdkContext and any other process uses the
        // Application, so the asset can be read in either one.
        if (LilithSDK.getInstance().isSDKProcess()) {
            isMainProcess = "is isSDKProcess ";
            context = SdkContext.getInstance().getContext();
        }else {
            isMainProcess = "is mainProcess ";
            context = LilithSDK.getInstance().getApplication();
        }
        LLog.e("LilithSDK", "initReporters "+isMainProcess);
        String fileName = "reportJson.txt";
        try {
            reportJson = AppUtils.readStringFromAssets(context, fileName);
            // A failed read only logs and leaves reportJson as it was. A null read result makes
            // length() throw, and the same catch handles it.
            LLog.d("LilithSDK", "=== reportJson " + reportJson.length());
        } catch (Exception e) {
            LLog.e("LilithSDK", "=== e " + e.toString());
            e.printStackTrace();
        }
    }

    public void reportPayFailed(int reportKey) {
        // Like every single-type forwarder, an absent reporter for the key is ignored silently.
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportPayFailed();
    }

    public void reportLogin() {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            if (report != null) {
                // Unlike reportLoginUser, this passes no user and calls the plain login hook on
                // each reporter.
                report.reportLogin();
            }
        }
    }

    public void reportPaySuccess(int reportKey) {
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportPaySuccess();
    }

    public void reportRegisterAll() {
        for (int i = 1; i <= 17; ++i) {
            Reporter report = get(i);
            // Every type is logged, including ones with no reporter, which appear as null.
            LLog.d("reportCenter", "report->" + report);
            if (report != null) {
                LLog.d("reportCenter", "report->" + report.getClass().getSimpleName() + " go report register");
                report.reportRegister();
            }
        }
    }

    public void reportPrePay(int reportKey) {
        // Pre-pay goes only to the given type; a type with no reporter is ignored.
        Reporter reporter = get(reportKey);
        if (reporter != null)
            reporter.reportPrePay();
    }

}
