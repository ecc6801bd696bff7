/*
 * Runs a Runnable either on one shared cached thread pool, which grows as needed and reuses idle
 * threads, or posted to the main looper when the flag is FLAG_MAIN_THREAD. Callers build the job,
 * optionally set the flag, then call perform.
 */
package com.teldevo.support.service.worker;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A job of the desk: on its background threads, or with flag 1 on the main thread.
 */
public class AsyncJob {

    public static final int FLAG_MAIN_THREAD = 1;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Runnable runnable;

    private int flag;

    private AsyncJob(Runnable runnable) {
        this.runnable = runnable;
    }

    public static AsyncJob build(Runnable runnable) {
        return new AsyncJob(runnable);
    }

    public AsyncJob setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public void perform() {
        // Any flag other than 1, including the default 0, uses the pool.
        if (flag == FLAG_MAIN_THREAD) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            executor.execute(runnable);
        }
    }
}
