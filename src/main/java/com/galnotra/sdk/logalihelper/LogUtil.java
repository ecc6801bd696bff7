package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small helpers of the log managers: random strings, event time, JSON, and the once-only checks
 * for the install and extra id events.
 */
public class LogUtil {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int RANDOM_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private LogUtil() {
    }

    /**
     * 16 random letters and digits, used as the nonce and the start of the session id.
     */
    public static String randomString() {
        StringBuilder sb = new StringBuilder(RANDOM_LENGTH);
        for (int i = 0; i < RANDOM_LENGTH; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * UTC time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getEventTime() {
        return LoggerAppUtils.getUTCTimeStr();
    }

    /**
     * True once per android id; the id is stored by the check itself.
     */
    public static boolean shouldReportExtraId(Context context) {
        return ReportSpliceParamUtil.getInstance().hasReportExtraId(context);
    }

    /**
     * True until markInstallReported has stored this version code and channel.
     */
    public static boolean isFirstInstall(Context context) {
        return new LoggerAppUtils().isReportNeeded(context);
    }

    /**
     * Writes the version code and channel that isFirstInstall compares with.
     */
    public static void markInstallReported(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(String.format(Locale.US, "%s.lilith.logger.install", context.getPackageName()), Context.MODE_PRIVATE);
        preferences.edit()
                .putInt("lilith_logger_version_code", Info.getVersionCode(context))
                .putString("lilith_logger_channel_id", LoggerAppUtils.getChannelID(context))
                .commit();
    }

    public static String toJson(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        return new JSONObject(map).toString();
    }
}
