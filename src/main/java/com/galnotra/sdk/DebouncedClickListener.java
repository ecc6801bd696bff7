/*
 * Wraps a click listener and drops any click that comes within interval milliseconds of the
 * previous click. The default interval is 500 ms.
 */
package com.galnotra.sdk;

import android.os.SystemClock;
import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    public View.OnClickListener listener;

    public long lastClickTime = 0;

    public long interval = 0;

    public DebouncedClickListener(View.OnClickListener l) {
        this(l, 500);
    }

    public DebouncedClickListener(View.OnClickListener l, long interval) {
        this.listener = l;
        this.interval = interval;
    }

    @Override
    public final void onClick(View view) {
        // elapsedRealtime does not change when the wall clock is changed, so adjusting the clock
        // cannot open or close the window.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime > interval && listener != null) {
            listener.onClick(view);
        }
        // This is set on every click, including dropped ones. With the 500 ms default, taps 300 ms
        // apart are all dropped after the first.
        lastClickTime = now;
    }
}
