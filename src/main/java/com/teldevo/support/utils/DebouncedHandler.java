/*
 * Debounces runnables: each post cancels the one still pending from the previous post, so only the
 * last runnable of a burst runs, after its delay. All instances share one HandlerThread.
 */
package com.teldevo.support.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 延时队列
 */
public class DebouncedHandler {


    private int delay = 500;
    private static final HandlerThread thread = new HandlerThread("DebouncedHandler");
    private Handler handler;
    private Runnable runnable;

    public DebouncedHandler() {
        init();
    }

    public DebouncedHandler(int delay) {
        this.delay = delay;
        init();
    }

    private synchronized void init() {
        if (!thread.isAlive()) {
            thread.start();
        }
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable r) {
        post(r, delay);
    }

    /**
     * Only the latest runnable is tracked; e.g. with a 500ms delay, posting A and then B 200ms
     * later cancels A, and B runs 500ms after its own post.
     */
    public void post(Runnable r, int delay) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = r;
        handler.postDelayed(r, delay);
    }

    public void stop() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
