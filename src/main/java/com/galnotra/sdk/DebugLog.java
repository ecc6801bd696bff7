/*
 * Static logging helper that prefixes Android log output with a shared tag and a module label;
 * setup replaces the tag and the two switches that gate the conditional methods.
 */
package com.galnotra.sdk;

import android.util.Log;

public class DebugLog {
    public static boolean debugEnabled = false;
    public static boolean errorEnabled = false;
    public static String tag = "KS_LOG";

    /**
     * The tag becomes context and projectName joined by an underscore, e.g. "app" and "demo" give
     * "app_demo"; both switches stay off until this runs.
     */
    public static void setup(String context, String projectName, boolean loggingEnabled, boolean errorLogEnabled) {
        DebugLog.tag = context + "_" + projectName;
        debugEnabled = loggingEnabled;
        errorEnabled = errorLogEnabled;
    }

    public static void logDebugIfEnabled(String module, String msg) {
        if (debugEnabled) {
            // The tag is wrapped in brackets, e.g. "[KS_LOG]", and the message is prefixed, e.g.
            // "[net]: " plus msg.
            Log.d(String.format("[%s]", tag), String.format("[%s]: ", module) + msg);
        }
    }

    /**
     * Logs at debug level whatever the switches say.
     */
    public static void logDebug(String module, String msg) {
        Log.d(String.format("[%s]", tag), String.format("[%s]: ", module) + msg);
    }

    public static void logErrorIfEnabled(String module, String msg) {
        if (errorEnabled) {
            Log.e(String.format("[%s]", tag), String.format("[%s]: ", module) + msg);
        }
    }

    /**
     * Writes at error level but is gated by debugEnabled, not errorEnabled.
     */
    public static void logErrorIfDebug(String module, String msg) {
        if (debugEnabled) {
            Log.e(String.format("[%s]", tag), String.format("[%s]: ", module) + msg);
        }
    }
}
