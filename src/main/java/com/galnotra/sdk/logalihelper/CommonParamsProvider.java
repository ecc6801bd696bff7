package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.contant.Constants;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fields shared by every log: app and game ids, SDK version, session id, extra id and
 * device info. The context comes from the first getCommonParams(Context) call, made when the log
 * clients are set up. Values are never null, a missing one is "".
 */
public class CommonParamsProvider {

    private static volatile CommonParamsProvider instance;
    private volatile Context context;

    private CommonParamsProvider() {
    }

    public static CommonParamsProvider getInstance() {
        if (instance == null) {
            synchronized (CommonParamsProvider.class) {
                if (instance == null) {
                    instance = new CommonParamsProvider();
                }
            }
        }
        return instance;
    }

    /**
     * A new log holding who it is about: the user key ("<appId>-<appUid>"), role id and server id.
     * Before login they are "" or null, sent as "".
     */
    public Log createLog(String userKey, String roleId, String serverId) {
        Log log = new Log();
        log.putContent("user_key", emptyIfNull(userKey));
        log.putContent("role_id", emptyIfNull(roleId));
        log.putContent("server_id", emptyIfNull(serverId));
        return log;
    }

    public Map<String, String> getCommonParams(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return getCommonParams();
    }

    /**
     * game_id is the id that loggerSDKInit got in its uid parameter, kept by AppInfoHolder as its
     * channel id.
     */
    public Map<String, String> getCommonParams() {
        Context ctx = this.context;
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", getAppId());
        params.put("game_id", emptyIfNull(AppInfoHolder.getInstance().getChannelId()));
        String sdkVersion = AppInfoHolder.getInstance().getVersion();
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = ctx == null ? "" : LoggerAppUtils.getStringConfigValue(ctx, Constants.SdkSettings.versionNameKey, "");
        }
        params.put("sdk_version", emptyIfNull(sdkVersion));
        params.put("session_id", emptyIfNull(LogConfigSettingHelper.getInstance().getLogSessionId()));
        params.put("extra_id", emptyIfNull(AppInfoHolder.getInstance().getExtraId()));
        params.put("os_type", "android");
        params.put("os_version", emptyIfNull(Info.getOSVersion()));
        params.put("device_brand", emptyIfNull(Info.getDeviceBrand()));
        params.put("device_model", emptyIfNull(Info.getDeviceModel()));
        if (ctx != null) {
            try {
                params.put("device_type", emptyIfNull(Info.getDeviceType(ctx)));
                params.put("lang", emptyIfNull(Info.getLocalLanguage(ctx)));
                params.put("package_name", emptyIfNull(ctx.getPackageName()));
                params.put("app_version", emptyIfNull(Info.getVersionName(ctx)));
                params.put("android_id", emptyIfNull(Info.getAndroidId(ctx)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * The lilith_sdk_app_id config string; "" before the context is known.
     */
    public String getAppId() {
        Context ctx = this.context;
        if (ctx == null) {
            return "";
        }
        return emptyIfNull(LoggerAppUtils.getStringConfigValue(ctx, Constants.SdkSettings.appIdKey, ""));
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
