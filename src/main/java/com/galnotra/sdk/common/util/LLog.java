/*
 * Wraps android.util.Log behind one static debug switch and also forwards chosen messages to a
 * trace reporter. Console output at any level appears only while debugEnabled is true, but the d
 * overloads report every message as a level-2 trace whatever the switch says. Each report chooses
 * its route by process: the main process goes through LilithSDK.reportTraceLog, other processes
 * through the reporter returned by getReporter(14). Levels passed are 0 for traces, 1 for errors
 * and 2 for debug.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkContext;

import org.json.JSONObject;

public class LLog {
    public static final String TAG = "LILITH_LOG";
    /**
     * Starts false, so nothing reaches logcat until setDebug(true); it gates console output only,
     * never reporting.
     */
    public static boolean debugEnabled = false;

    public static void setDebug(boolean param) {
        debugEnabled = param;
    }

    public static void d(
            final String tag,
            final String data) {
        if (debugEnabled) {
            Log.d (tag, data);
        }
        reportTraceDebugLog(tag, data);
    }

    public static void d(String data) {
        if (debugEnabled) {
            Log.d (TAG, data);
        }
        reportTraceDebugLog(TAG, data);
    }

    public static void d(
            final String tag,
            final String data,
            final Throwable t) {
        if (debugEnabled) {
            Log.d (tag, data);
        }
        // t.toString() runs outside any try, so t must not be null here.
        reportTraceDebugLog(tag, data + " Throwable = " + t.toString());
    }

    public static void i(
            final String tag,
            final String data) {
        if (debugEnabled) {
            Log.i (tag, data);
        }
    }

    public static void i(
            final String tag,
            final String data,
            final Throwable t) {
        if (debugEnabled) {
            Log.i (tag, data, t);
        }
    }

    public static void w(
            final String tag,
            final String data) {
        if (debugEnabled) {
            Log.w (tag, data);
        }
    }

    public static void w(
            final String tag,
            final String data,
            final Throwable t) {
        if (debugEnabled) {
            Log.w (tag, data, t);
        }
    }

    public static void e(
            final String tag,
            final String data) {
        if (debugEnabled) {
            Log.e (tag, data);
        }
    }

    public static void e(
            final String tag,
            final String data,
            final Throwable t) {
        if (debugEnabled) {
            Log.e (tag, data, t);
        }
    }

    /**
     * 需要框架上报的错误日志
     */
    public static void re(
            final String tag,
            final String data) {
        // Error reports from re are sent only outside the main process, so the call into
        // reportErrorLog below always takes its non-main branch.
        if (LilithSDK.getInstance().isMainProcess()) {
            return;
        }
        reportErrorLog(tag, data);
    }

    /**
     * 需要框架上报的错误日志
     */
    public static void re(
            final String tag,
            final String data,
            final Throwable t) {
        if (LilithSDK.getInstance().isMainProcess()) {
            return;
        }
        reportErrorLog(tag, data + "=Throwable=" + t.toString());
    }

    /**
     * 需要框架上报的错误日志
     */
    public static void re(
            final String tag,
            final String data,
            JSONObject json) {
        if (LilithSDK.getInstance().isMainProcess()) {
            return;
        }
        // String concatenation turns a null json into "null"; data "x" with json {"a":1} gives
        // x=json={"a":1}.
        reportErrorLog(tag, data + "=json=" + json);
    }

    /**
     * Sends at level 1; any exception from the SDK lookup or the reporter is caught and printed,
     * so callers never see it.
     */
    public static void reportErrorLog(
            final String tag,
            final String data) {
        try {
            if (LilithSDK.getInstance().isMainProcess()) {
                LilithSDK.getInstance().reportTraceLog(tag, 1, data);
            } else {
                // Outside the main process the subTag is passed as an empty string.
                SdkContext.getInstance().getReporter(14).reportTraceLog(tag, "", 1, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void crash(final long id, final String name, Throwable t) {
        try {
            // For id 7 and name "main" this builds "threadId:7 threadName= main =Throwable=" plus
            // t's text; the try here also absorbs a null t.
            String msg = "threadId:" + id + " threadName= " + name + " =Throwable=" + t.toString();
            reportErrorLog("crash", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void tr(
            final String tag) {
        // Delegates with an empty subTag and empty data.
        tr(tag, "", "");
    }

    public static void tr(
            final String tag,
            final String subTag,
            final String data) {
        try {
            // Unlike reportTraceLog, tr sends nothing from the main process.
            if (LilithSDK.getInstance().isMainProcess()) {
                return;
            } else {
                SdkContext.getInstance().getReporter(14).reportTraceLog(tag, subTag, 0, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportTraceLog(
            final String tag,
            final String subTag,
            final String data) {
        try {
            if (LilithSDK.getInstance().isMainProcess()) {
                // The main-process route takes no subTag, so subTag only matters in other
                // processes.
                LilithSDK.getInstance().reportTraceLog(tag, 0, data);
            } else {
                SdkContext.getInstance().getReporter(14).reportTraceLog(tag, subTag, 0, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportTraceDebugLog(
            final String tag,
            final String data) {
        try {
            if (LilithSDK.getInstance().isMainProcess()) {
                // Level 2 marks debug traces that come from the d overloads.
                LilithSDK.getInstance().reportTraceLog(tag, 2, data);
            } else {
                SdkContext.getInstance().getReporter(14).reportTraceLog(tag, "", 2, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
