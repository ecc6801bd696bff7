/*
 * Lazily created singleton holding tracker state. `init` checks the context and the manifest
 * permissions through `c.d.a`, then keeps the application context, the first non-empty channel and
 * an identifier from `c.b.a`. `b()` treats a stored context as initialized, and the getters read
 * the stored values.
 */
package com.qq.e.track;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.track.c.b;
import com.qq.e.track.c.c;

/**
 * 保存GDTTracker初始化得到的context、channel和设备标识
 */
public class b_2 {

    public static final String a = "GDTTracker初始化失败，init方法的context参数不能为null";
    public static final String b_3 = "GDTTracker初始化失败，请按照日志提示检查AndroidManifest.xml中的权限声明";
    public static final String c_3 =
            "GDTTracker初始化失败，init方法的channel参数只能为\"TrackConstants.APP_CHANNEL\"类中预定义的值";

    public static final String d_3 = "GDTTracker已经初始化过，无需再次初始化";
    public static final String e = "GDTTracker初始化成功";

    public static volatile b_2 i;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls share one instance.
     */
    public static b_2 a() {
        if (i == null) {
            synchronized (b_2.class) {
                if (i == null) {
                    i = new b_2();
                }
            }
        }
        return i;
    }

    /**
     * A bad channel is only logged, not rejected. An empty one logs the message twice, since it
     * also fails the second test.
     */
    private void a(String appChannel) {
        if (TextUtils.isEmpty(appChannel)) {
            c.d(c_3);
        }
        if (!"ANDROID".equals(appChannel) &&
                !"UNIONANDROID".equals(appChannel)) {
            c.d(c_3);
        }
    }

    /**
     * Synchronized so concurrent `init` calls cannot interleave the field writes.
     */
    public synchronized void a(Context context, String trackChannel) {
        if (context == null) {
            c.d(a);
            return;
        }
        if (!com.qq.e.track.c.d.a(context)) {
            c.d(b_3);
            return;
        }

        a(trackChannel);

        // The first successful call wins; later calls keep the earlier context and only log a
        // message.
        if (this.f == null) {
            this.f = context.getApplicationContext();
            c.b(e);
        } else {
            c.c(d_3);
        }

        // The channel is set only while empty, so a later call can still fill one left empty.
        if (TextUtils.isEmpty(this.g)) {
            this.g = trackChannel;
        }

        // The identifier is derived from the application context stored just above.
        if (TextUtils.isEmpty(this.h)) {
            this.h = b.a(this.f);
        }
    }

    public volatile Context f;
    public volatile String h;
    public volatile String g;

    public boolean b() {
        return f != null;
    }

    public Context c() {
        return f;
    }

    public String d() {
        return h;
    }

    public String e() {
        return g;
    }
}
