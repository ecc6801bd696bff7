/*
 * Static entry points for reporting conversion events. `init` hands the context and channel to the
 * `b_2` singleton. Each reporting method first calls `a()`, then builds a `d` record holding a
 * name, a value and a timestamp in seconds, and passes it to `f.a`. Session starts are reported
 * only after a long enough gap, and activation at most once per 30-day window.
 */
package com.qq.e.track;

import android.content.Context;

import com.qq.e.track.c.c;

import java.net.URLEncoder;

public class GDTTracker {

    public static final String a = "GDTTracker未进行初始化，请先调用GDTTracker.init方法初始化SDK";
    public static final String b =
            "GDTTracker.logEvent方法的eventName参数必须是\"TrackConstants.CONVERSION_TYPE\"中预定义的字符串，才能在后台统计到对应的转化事件";
    /**
     * Divisor that turns milliseconds into whole seconds, e.g. 5500 ms becomes "5".
     */
    public static final long c_3 = 1000L;

    /**
     * Only logs a message when `b_2` holds no context; it neither throws nor returns early, so
     * reporting goes on.
     */
    public static void a() {
        if (!b_2.a().b()) {
            c.d(a);
        }
    }

    /**
     * These are the only five names sent unchanged; any other name is still sent, but URL-encoded
     * first.
     */
    public static boolean a(String eventName) {
        return "MOBILEAPP_ADDTOCART".equals(eventName)
                || "MOBILEAPP_COST".equals(eventName)
                || "MOBILEAPP_REGISTER".equals(eventName)
                || "MOBILEAPP_SCORE".equals(eventName)
                || "MOBILEAPP_SEARCH".equals(eventName);
    }

    public static void init(Context context, String channel) {
        b_2.a().a(context, channel);
    }

    public static void logEvent(Context context, String eventName) {
        logEvent(context, eventName, 0);
    }

    public static void logEvent(Context context, String eventName, int value) {
        a();
        if (!a(eventName)) {
            c.c(b);
            try {
                // URL encoding turns a space into "+", e.g. "my event" becomes "my+event"; if
                // encoding throws, the raw name is kept.
                eventName = URLEncoder.encode(eventName, "UTF-8");
            } catch (Exception e) {
                c.a("Encode eventName encountered error: " + e.getMessage());
            }
        }
        f.a(new d(eventName, value, String.valueOf(System.currentTimeMillis() / c_3)));
    }

    public static void onSessionEnd(Context context) {
        a();
        com.qq.e.track.c.f.c(context, System.currentTimeMillis());
    }

    public static void onSessionStart(Context context) {
        a();
        long currentTimeMillis = System.currentTimeMillis();
        // A start event is sent only when more than `c.f.a(context)` ms have passed since the time
        // returned by `c.f.c(context)`.
        if (currentTimeMillis - com.qq.e.track.c.f.c(context) > com.qq.e.track.c.f.a(context)) {
            f.a(new d("MOBILEAPP_START", 0,
                    String.valueOf(currentTimeMillis / c_3)));
        }
        com.qq.e.track.c.f.b(context, currentTimeMillis);
    }

    public static void activateApp(Context context) {
        activateApp(context, 0);
    }

    public static void activateApp(Context context, int value) {
        a();
        long currentTimeMillis = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms, above the `int` maximum; starting with `30L` keeps the
        // product in `long`.
        if (currentTimeMillis - com.qq.e.track.c.a_2.a(context) > 30L * 24 * 60 * 60 * 1000L) {
            f.a(new d("MOBILEAPP_ACTIVE", value,
                    String.valueOf(currentTimeMillis / c_3)));
        }
        // The time is stored on every call, so each call restarts the window: calls every 10 days
        // send only the first event.
        com.qq.e.track.c.a_2.a(context, currentTimeMillis);
    }

}
