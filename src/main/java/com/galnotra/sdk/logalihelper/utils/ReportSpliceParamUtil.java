/*
 * Lazily created singleton that assembles Aliyun SLS Log records of device, app and identifier
 * fields for reporting. On first creation it takes a process listener from AliLogerCenter, whose
 * extra arguments can override or add fields in the base report and the extra-id report. The
 * extra-id report is built only when the Android id saved in a private preference file is missing,
 * empty or different; that check also saves the current id. buildLogHeaderInfo wraps a
 * JSON-encoded content string with common header fields into a LogGroup whose topic and source
 * come from ParametersHelper.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.galnotra.sdk.logalihelper.AliLogerCenter;
import com.galnotra.sdk.logalihelper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportSpliceParamUtil {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ReportSpliceParamUtil sInstance = null;

    /**
     * Static and assigned only inside getInstance while no instance exists yet, outside the lock,
     * so it reflects the listener at first use and is not refreshed afterwards.
     */
    private static LogAliProcessListener mLogProcessListener = null;
    private String mGameID = "";
    /**
     * Static, so the value set through setmChannelId is shared by every caller.
     */
    private static String mChannelId = "";

    public static ReportSpliceParamUtil getInstance() {
        if (sInstance == null) {
            mLogProcessListener = AliLogerCenter.getInstance().getmLogProcessListener();
            synchronized (ReportSpliceParamUtil.class) {
                if (sInstance == null) {
                    sInstance = new ReportSpliceParamUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the context from ApplicationHolder, and identifier getters that may return null fall
     * back to "". sdk_version defaults to the app version name, and listener arguments then
     * replace game_id and sdk_version and add open_id. Any exception stops filling and returns the
     * fields written so far.
     */
    public Log spliceLLHReportBaseParam() {
        Log rp = new Log();

        Context context = ApplicationHolder.getInstance().get();
        try {
            rp.PutContent("device_brand", Info.getDeviceBrand());
            rp.PutContent("device_carrier", Info.getDeviceCarrier(context));
            rp.PutContent("device_model", Info.getDeviceModel());
            rp.PutContent("device_type", Info.getDeviceType(context));
            rp.PutContent("lang", Info.getLocalLanguage(context));
            rp.PutContent("os_type", "android");
            rp.PutContent("os_version", Info.getOSVersion());
            rp.PutContent("app_version", "" + Info.getVersionName(context));
            rp.PutContent("package_name", context == null ? null : context.getPackageName());
            rp.PutContent("event_time", LoggerAppUtils.getUTCTimeStr());
            rp.PutContent("android_id", Info.getAndroidId(context) == null ? "" : Info.getAndroidId(context));
            rp.PutContent("google_aid", Info.getGoogleAdId(context) == null ? "" : Info.getGoogleAdId(context));
            rp.PutContent("mac_address", Info.getMacAddress(context));
            String imei = Info.getDeviceId(context);
            rp.PutContent("imei", imei == null ? "" : imei);
            rp.PutContent("imsi", Info.getIMSI(context) == null ? "" : Info.getIMSI(context));
            rp.PutContent("sdk_version", Info.getVersionName(context));
            String cpuModel = Info.getCPUModel();
            rp.PutContent("cpu", cpuModel != null ? cpuModel : "");

            // Listener values are written after the defaults so they come last for game_id and
            // sdk_version.
            Map<String, String> arguments = getExtraLLHReportArguments();
            // Default game_id is mGameID, which starts as "".
            rp.PutContent("game_id", getGameId());
            if (arguments.containsKey("game_id")) {
                rp.PutContent("game_id", arguments.get("game_id"));
            }
            if (arguments.containsKey("sdk_version")) {
                rp.PutContent("sdk_version", arguments.get("sdk_version"));
            }
            if (arguments.containsKey("open_id")) {
                rp.PutContent("open_id", arguments.get("open_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rp;
    }

    private String getGameId() {
        return mGameID;
    }

    /**
     * Copies into a fresh map so a null listener or a null result still yields an empty, non-null
     * map for containsKey checks.
     */
    private Map<String, String> getExtraLLHReportArguments() {
        Map<String, String> map = new HashMap<>();
        if (ReportSpliceParamUtil.mLogProcessListener != null) {
            Map<String, String> extraLLHReportArguments = ReportSpliceParamUtil.mLogProcessListener.buildingLLHReportArgs();
            if (extraLLHReportArguments != null) {
                map.putAll(extraLLHReportArguments);
            }
        }
        return map;
    }

    /**
     * Returns an empty Log unless hasReportExtraId is true. Otherwise it returns one holding adid,
     * source, device and app fields, and listener-supplied install fields.
     */
    public Log reportExtraId(final String adId) {
        final Log rp = new Log();
        final Context context = ApplicationHolder.getInstance().get();
        // hasReportExtraId also saves the current Android id, so a second call with an unchanged
        // id returns an empty Log.
        if (!hasReportExtraId(context)) {
            return rp;
        }

        rp.PutContent("adid", adId);
        rp.PutContent("source", "ad_install_extra_info");
        // The Runnable runs synchronously on the calling thread, so every field is filled before
        // rp is returned.
        new Runnable() {
            @Override
            public void run() {

                rp.PutContent("device_brand", Info.getDeviceBrand());
                rp.PutContent("device_carrier", Info.getDeviceCarrier(context));
                rp.PutContent("device_model", Info.getDeviceModel());
                rp.PutContent("device_type", Info.getDeviceType(context));
                rp.PutContent("language", Info.getLocalLanguage(context));
                rp.PutContent("os_name", "android");
                rp.PutContent("os_version", Info.getOSVersion());
                rp.PutContent("app_version", "" + Info.getVersionName(context));
                rp.PutContent("package_name", context == null ? null : context.getPackageName());
                rp.PutContent("event_time", LoggerAppUtils.getUTCTimeStr());
                rp.PutContent("android_id", Info.getAndroidId(context));
                rp.PutContent("google_aid", Info.getGoogleAdId(context));
                rp.PutContent("mac_address", Info.getMacAddress(context));
                rp.PutContent("imei", Info.getDeviceId(context));
                rp.PutContent("imsi", Info.getIMSI(context));

                // 额外参数
                Map<String, String> map = getExtraInstallArguments();
                // Only game_id and sdk_version are taken from the install arguments; any other
                // keys are ignored.
                if (map.size() > 0) {
                    if (map.containsKey("game_id")) {
                        rp.PutContent("game_id", map.get("game_id"));
                    }
                    if (map.containsKey("sdk_version")) {
                        rp.PutContent("sdk_version", map.get("sdk_version"));
                    }
                }
            }
        }.run();
        return rp;
    }

    /**
     * The content string is JSON-encoded, so abc is stored as "abc" with quotes and escaping. The
     * group holds exactly one Log, with the store name as topic and the endpoint as source.
     */
    public LogGroup buildLogHeaderInfo(String content) {
        String topic = ParametersHelper.getIntstance().getLogSpaceStoreName();
        String source = ParametersHelper.getIntstance().getEndpoint();

        LogGroup logGroup = new LogGroup(topic, source);
        Log item = new Log();
        item.PutContent("content", JSON.toJSONString(content));
        item = getLogCommonHeaderInfo(item);
        logGroup.PutLog(item);
        return logGroup;
    }

    /**
     * Context-free fields are always written. Package, version and identifier fields are added
     * only when ParametersHelper has a context, and an exception while adding them is swallowed,
     * keeping whatever was written before it.
     */
    private Log getLogCommonHeaderInfo(Log item) {
        item.PutContent("version", "1");
        item.PutContent("os_type", "android");
        item.PutContent("os_version", Info.getOSVersion());
        item.PutContent("device_model", Info.getDeviceModel());
        // idfa, real_idfa and idfv are always sent as empty strings.
        item.PutContent("idfa", "");
        item.PutContent("real_idfa", "");
        item.PutContent("idfv", "");

        Context context = ParametersHelper.getIntstance().getmContext();
        if (context == null) {
            return item;
        }

        try {
            item.PutContent("package_name", context.getPackageName());
            item.PutContent("app_version", Info.getVersionName(context));
            item.PutContent("sdk_version", "1");
            item.PutContent("app_vercode", "" + Info.getVersionCode(context));

            item.PutContent("android_id", Info.getAndroidId(context));
            item.PutContent("google_aid", Info.getGoogleAdId(context));
            item.PutContent("imei", Info.getDeviceId(context));
            item.PutContent("lang", Info.getLocalLanguage(context));
            item.PutContent("cpu", Info.getCPUModel());
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Same null-safe copy as getExtraLLHReportArguments, but from buildingInstallArgs.
     */
    private Map<String, String> getExtraInstallArguments() {
        Map<String, String> map = new HashMap<>();
        if (mLogProcessListener != null) {
            Map<String, String> extraInstallArguments = mLogProcessListener.buildingInstallArgs();
            if (extraInstallArguments != null) {
                map.putAll(extraInstallArguments);
            }
        }
        return map;
    }

    /**
     * Returns true and saves the current Android id when no id is saved, the saved one is empty,
     * or it differs. With saved "a1" and current "b2" it stores "b2" and returns true, then the
     * next call returns false. commit writes synchronously, so the new id is on disk before the
     * method returns.
     */
    public boolean hasReportExtraId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(String.format(Locale.US, "%s.lilith.logger.extra", context.getPackageName()), Context.MODE_PRIVATE);
        if (preferences.contains("llh_android_id")) {
            String androidId = preferences.getString("llh_android_id", "");
            if (TextUtils.isEmpty(androidId) || !androidId.equals(Info.getAndroidId(context))) {
                preferences.edit().putString("llh_android_id", Info.getAndroidId(context)).commit();
                return true;
            } else {
                return false;
            }
        } else {
            preferences.edit().putString("llh_android_id", Info.getAndroidId(context)).commit();
            return true;
        }
    }

    public String getmChannelId() {
        return mChannelId;
    }

    public void setmChannelId(String mChannelId) {
        ReportSpliceParamUtil.mChannelId = mChannelId;
    }
}
