/*
 * Static helpers that read the app's SDK settings and facts about the running package. Setting
 * lookups go through the generic getConfigValue, which finds a name among the package's resources
 * by type and falls back to the caller's default when the name is absent or its text cannot be
 * converted. getAppId, getGameID, getSDKVersionName and isFilter are built on it. The other
 * helpers query the manifest, package manager, assets and process list, and give null, 0 or a
 * default when an entry is missing.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's SDK configuration, read from the resources of res/values/lilith_sdk_meta_info.xml,
 * and facts about the running app.
 */
public class AppUtils {
    public static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    public static boolean getConfigValue(Context context, String name, boolean defaultValue) {
        return getConfigValue(context, name, Boolean.class, defaultValue);
    }

    public static int getConfigValue(Context context, String name, int defaultValue) {
        return getConfigValue(context, name, Integer.class, defaultValue);
    }

    public static String getConfigValue(Context context, String name, String defaultValue) {
        return getConfigValue(context, name, String.class, defaultValue);
    }

    /**
     * A bool, integer or string resource of that name; a string is parsed for the other types.
     * A missing or unparsable value gives defaultValue.
     */
    public static <T> T getConfigValue(Context context, String name, Class<T> type, T defaultValue) {
        // Without a context or a name no lookup can be made, so the default comes back at once.
        if (context == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        try {
            // A typed resource wins: a bool or integer entry is read directly, and when none
            // exists the code falls through to the string lookup below.
            if (type == Boolean.class) {
                int id = resources.getIdentifier(name, "bool", packageName);
                if (id != 0) {
                    return type.cast(resources.getBoolean(id));
                }
            } else if (type == Integer.class) {
                int id = resources.getIdentifier(name, "integer", packageName);
                if (id != 0) {
                    return type.cast(resources.getInteger(id));
                }
            }
            // Reached for String, and for a Boolean or Integer name that has no typed entry;
            // getIdentifier returns 0 when nothing of that name exists.
            int id = resources.getIdentifier(name, "string", packageName);
            if (id == 0) {
                return defaultValue;
            }
            String value = resources.getString(id);
            // Boolean.valueOf never throws: after trimming, only a case-insensitive "true" gives
            // true, so " yes " becomes false.
            if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(value.trim()));
            }
            if (type == Integer.class) {
                // " 42 " trims to 42, while "4.2" throws NumberFormatException, which the catch
                // below turns into the default.
                return type.cast(Integer.valueOf(value.trim()));
            }
            // For a type other than Boolean, Integer or String this cast throws
            // ClassCastException, which also ends in the default.
            return type.cast(value);
        } catch (RuntimeException e) {
            // Resource and parse failures are caught alike, so a malformed value silently becomes
            // the default instead of reaching the caller.
            return defaultValue;
        }
    }

    /**
     * A meta-data value of the manifest's application element.
     */
    public static <T> T getMetaValue(Context context, String name, Class<T> type, T defaultValue) {
        try {
            // A null context or an unknown package throws here, and the catch turns that into the
            // default.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // isInstance rejects both a missing key (null) and a value of another type, so an
            // integer meta-data value asked for as String gives the default.
            return type.isInstance(value) ? type.cast(value) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getAppId(Context context) {
        // Null, not "", when the resource is absent, unlike getSDKVersionName.
        return getConfigValue(context, "lilith_sdk_app_id", (String) null);
    }

    public static String getGameID(Context context) {
        return getConfigValue(context, "lilith_sdk_game_id", (String) null);
    }

    public static String getSDKVersionName(Context context) {
        return getConfigValue(context, "lilith_sdk_version_name", "");
    }

    public static int getVersionCode(Context context) {
        try {
            // Any lookup failure, including a null context, is reported as version code 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The name of this process as the system lists it, e.g. "com.example.game:lilith_sdk".
     */
    public static String getRunningProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            // Processes are matched by pid; null comes back when no entry matches or the system
            // gives no list.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * The whole asset as UTF-8 text, or null when it is missing.
     */
    public static String readStringFromAssets(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // try-with-resources closes the stream on every path; a missing asset throws IOException
        // from open and gives null.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB at a time until read returns -1 at end of stream; the whole asset is
            // held in memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The activity that launches the app, or null.
     */
    public static ActivityInfo getMainActivityInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity has no launch intent, so there is nothing to
        // resolve.
        if (intent == null) {
            return null;
        }
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo;
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The reporter-specific token and name of an event: reportJson maps the event token to an
     * object whose keys are reporter types and whose values are [token, name]. Null when the
     * event or the type has no entry.
     */
    public static Pair<String, String> getRealName(String reportJson, String token, int type) {
        try {
            // Example: reportJson {"login":{"2":["t1","Login"]}}, token "login", type 2 gives
            // ("t1", "Login"); type 3 gives null.
            JSONObject event = new JSONObject(reportJson).optJSONObject(token);
            JSONArray pair = event == null ? null : event.optJSONArray(String.valueOf(type));
            if (pair == null) {
                return null;
            }
            // optString fills a missing array slot with "", so ["t1"] gives ("t1", ""); malformed
            // JSON is caught below and gives null.
            return new Pair<>(pair.optString(0, ""), pair.optString(1, ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "a=1&b=2" as a map; a part without "=" maps to "".
     */
    public static Map<String, String> getStringToMap(String text) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        // Example: "a=1&&b&c=x=y" gives a→1, b→"", c→"x=y"; an empty piece is skipped and a
        // repeated key keeps its last value. Nothing is URL-decoded.
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq < 0) {
                map.put(part, "");
            } else {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * The distribution info of the package, the asset "dap.properties" (aos_channel, aos_adid,
     * game_id); null when the package has none.
     */
    public static Map<String, String> getDapInfo(Context context) {
        // The asset is parsed as a Java properties file of key=value lines; a missing asset throws
        // IOException and gives null.
        try (InputStream in = context.getAssets().open("dap.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            Map<String, String> info = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                info.put(key, properties.getProperty(key));
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStringRandom(int length) {
        // A new SecureRandom on each call; length 0 gives "", and a negative length makes the
        // StringBuilder constructor throw.
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * True when the app's "lilith_sdk_report_filter" config lists the reporting channel.
     */
    public static boolean isFilter(String channel) {
        String filter = getConfigValue(com.galnotra.sdk.LilithSDK.getInstance().getApplication(), "lilith_sdk_report_filter", "");
        // Names are split on commas, trimmed, then compared exactly and case-sensitively, so a
        // filter of "a, b" lists "b" but not "B".
        for (String name : filter.split(",")) {
            if (name.trim().equals(channel)) {
                return true;
            }
        }
        return false;
    }
}
