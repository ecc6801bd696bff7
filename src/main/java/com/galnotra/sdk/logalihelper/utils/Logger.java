/*
 * Writes tagged messages to the Android log. The report (re) and crash paths also build a JSON
 * record and upload it to a log store. The v/d/i/w/e methods only print through Log.println. Each
 * re overload funnels into one of two full variants, which upload only when the tag and message
 * are non-empty and then always print at the RE priority. crash uploads without printing. Uploads
 * go through the ReportSpliceParamUtil, AliLogerCenter and ParametersHelper singletons, and any
 * exception there is printed rather than passed to the caller.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.sdk.model.LogGroup;
import com.galnotra.sdk.logalihelper.AliLogerCenter;
import com.galnotra.sdk.logalihelper.ParametersHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class Logger {

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    public static final int ASSERT = Log.ASSERT;
    /**
     * With ERROR at 6 this is 8, one above ASSERT, and it is passed straight to Log.println as the
     * priority.
     */
    private static final int RE = ERROR + 2;//ERROR REPORT

    private static final String TAG_PREFIX = "LILITH_LOG_ALI_";

    /**
     * Maps each priority to its short label for the formatted upload text, where RE shows as E[R].
     */
    private static final Map<Integer, String> LEVEL_MAP = new ConcurrentHashMap<>();
    static {
        synchronized (Logger.class) {
            LEVEL_MAP.put(VERBOSE, "V");
            LEVEL_MAP.put(DEBUG, "D");
            LEVEL_MAP.put(INFO, "I");
            LEVEL_MAP.put(WARN, "W");
            LEVEL_MAP.put(ERROR, "E");
            LEVEL_MAP.put(RE, "E[R]");
        }
    }

    /**
     * Month-day and millisecond time, with no year, in the default locale and zone.
     */
    public static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * The v/d/i/w/e methods print to logcat only and return the priority they used; nothing is
     * uploaded.
     */
    public static final int v(String tag, String msg) {
        return Logger.log(tag, msg, VERBOSE);
    }

    public static final int v(String tag, String msg, Throwable tr) {
        return Logger.log(tag, msg, tr, VERBOSE);
    }

    public static final int d(String tag, String msg) {
        return Logger.log(tag, msg, DEBUG);
    }

    public static final int d(String tag, String msg, Throwable tr) {
        return Logger.log(tag, msg, tr, DEBUG);
    }

    public static final int i(String tag, String msg) {
        return Logger.log(tag, msg, INFO);
    }

    public static final int i(String tag, String msg, Throwable tr) {
        return Logger.log(tag, msg, tr, INFO);
    }

    public static final int w(String tag, String msg) {
        return Logger.log(tag, msg, WARN);
    }

    public static final int w(String tag, String msg, Throwable tr) {
        return Logger.log(tag, msg, tr, WARN);
    }

    public static final int e(String tag, String msg) {
        return Logger.log(tag, msg, ERROR);
    }

    public static final int e(String tag, String msg, Throwable tr) {
        return Logger.log(tag, msg, tr, ERROR);
    }

    /**
     * The tag-and-message overloads pass a null context, and recordLog defaults to false.
     */
    public static final int re(String tag, String msg) {
        return re(tag, msg, false);
    }

    public static final int re(String tag, String msg, boolean recordLog) {
        return re(tag, msg, (JSONObject) null, recordLog);
    }

    public static final int re(String tag, String msg, JSONObject context) {
        return re(tag, msg, context, false);
    }

    /**
     * Uploads a JSON record such as {"type":tag,"net_type":"WIFI","info":msg} only when both tag
     * and msg are non-empty. It then prints to logcat at RE in every case and returns RE.
     */
    public static final int re(String tag, String msg, JSONObject context, boolean recordLog) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {

            final String logJsonStr = parseLog(tag, msg, context).toString();

            upLoadLogAliDB(logJsonStr);
        }
        return log(tag, msg, RE);
    }

    public static final int re(String tag, String msg, Throwable throwable) {
        return re(tag, msg, throwable, false);
    }

    public static final int re(String tag, String msg, Throwable throwable, boolean recordLog) {
        return re(tag, msg, throwable, (JSONObject) null, recordLog);
    }

    public static final int re(String tag, String msg, Throwable throwable, JSONObject context) {
        return re(tag, msg, throwable, context, false);
    }

    /**
     * The uploaded text is msg plus ";" and the throwable's message, with each newline turned into
     * '|'. For example, "load failed" with the message "timeout" gives "load failed;timeout", and
     * a null message gives "load failed;null". Logcat instead gets the original msg followed by
     * the full stack trace.
     */
    public static final int re(String tag, String msg, Throwable throwable, JSONObject context, boolean recordLog) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            StringBuilder sb = new StringBuilder(msg);
            if (throwable != null) {
                sb.append(";");
                sb.append(throwable.getMessage());
            }

            final String logJsonStr = parseLog(tag, sb.toString().replace('\n', '|'), context).toString();

            upLoadLogAliDB(logJsonStr);
        }

        return log(tag, msg, throwable, RE);
    }

    public static final void crash(long threadId, String threadName, Throwable throwable) {
        crash(threadId, threadName, throwable, false);
    }

    /**
     * Only uploads, with no logcat output. A null throwable does nothing.
     */
    public static final void crash(long threadId, String threadName, Throwable throwable, boolean recordLog) {
        if (throwable != null) {

            final String logJsonStr = parseThrowable(throwable, threadId, threadName).toString();
            upLoadLogAliDB(logJsonStr);
        }
    }

    /**
     * The tag becomes type. net_type is looked up through the Application in ApplicationHolder at
     * call time, and JSONObject.put with a null value leaves that key out.
     */
    private static final JSONObject parseLog(String type, String msg, JSONObject context) {

        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("net_type", Info.getNetworkType(ApplicationHolder.getInstance().get()));
            json.put("info", msg);
            if(context != null) {
                json.put("context", context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a record with type crash, the flattened stack trace as info, and the thread id and
     * name under context.
     */
    private static final JSONObject parseThrowable(Throwable throwable, long threadId, String threadName) {

        JSONObject json = new JSONObject();
        try {
            json.put("type", "crash");
            json.put("net_type", Info.getNetworkType(ApplicationHolder.getInstance().get()));
            json.put("info", parseThrowableToString(throwable, "|"));
            JSONObject context = new JSONObject();
            context.put("thread_id", threadId);
            context.put("thread_name", threadName);
            json.put("context",  context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Flattens the throwable, each of its frames, and each cause in turn into one string joined by
     * the separator. With "|" this gives text like "X: boom|  at a.b(C.java)|Caused by: Y: ...". A
     * null throwable returns null.
     */
    private static final String parseThrowableToString(Throwable tr, String separator) {
        if(tr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(tr.toString()).append(separator);
        StackTraceElement[] ste = tr.getStackTrace();
        if(ste != null) {
            for(int i=0; i<ste.length; i++) {
                sb.append("  at ").append(ste[i].toString()).append(separator);
            }
        }
        Throwable cause = tr.getCause();
        if(cause != null) {
            sb.append("Caused by: ").append(parseThrowableToString(cause, separator));
        }
        return sb.toString();
    }

    /**
     * Returns the priority it printed at, not the byte count that Log.println reports.
     */
    private static int log(String tag, String msg, int l) {

        Log.println(l, tag, msg);
        return l;
    }

    /**
     * Log.getStackTraceString gives an empty string for a null throwable, so the message is then
     * followed by only a newline.
     */
    private static int log(String tag, String msg, Throwable throwable, int l) {

        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        sb.append("\n");
        sb.append(Log.getStackTraceString(throwable));

        Log.println(l, tag, sb.toString());
        return l;
    }

    /**
     * Formats the text like a logcat line, "time L/tag: msg", with L taken from LEVEL_MAP (for
     * example, E for ERROR), then uploads it the same way as the single-string overload.
     */
    private static void upLoadLogAliDB(String tag, String msg, int l){
        try{
            String logInfo = String.format("%s %s/%s: %s", LOG_SDF.format(new Date()),LEVEL_MAP.get(l),tag,msg);
            LogGroup logGroup = ReportSpliceParamUtil.getInstance().buildLogHeaderInfo(logInfo);
            AliLogerCenter.getInstance().upLoadLogInfo(logGroup, ParametersHelper.getIntstance().getLogSpaceStoreName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in a LogGroup from ReportSpliceParamUtil and hands it to AliLogerCenter with
     * the store name from ParametersHelper. Any exception, including one from a singleton that is
     * not yet set up, is printed here and does not reach the caller.
     */
    private static void upLoadLogAliDB(String logInfoText){
        try{
            LogGroup logGroup = ReportSpliceParamUtil.getInstance().buildLogHeaderInfo(logInfoText);
            AliLogerCenter.getInstance().upLoadLogInfo(logGroup, ParametersHelper.getIntstance().getLogSpaceStoreName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
