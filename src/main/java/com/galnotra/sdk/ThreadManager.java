/*
 * onCreate builds all five members and onDestroy stops the two executors and the worker thread.
 * Before onCreate every getter returns null. After onDestroy the executors reject new tasks.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK process's threads: an executor for reports and remote calls, a background executor for
 * slow work, a worker thread with its handler, and a handler on the main thread.
 */
public class ThreadManager implements Lifecycle {
    public ExecutorService executor;
    public ExecutorService backgroundExecutor;
    public HandlerThread workerThread;
    public Handler workHandler;
    public Handler handler;

    @Override
    public void onCreate() {
        // Has a single thread, so tasks given through getExecutor run one at a time in the order
        // they were submitted.
        executor = Executors.newSingleThreadExecutor();
        // Starts a thread for each concurrent task and reuses idle threads.
        backgroundExecutor = Executors.newCachedThreadPool();
        workerThread = new HandlerThread("lilith_sdk_worker");
        workerThread.start();
        // getLooper needs the thread started above and waits until its looper exists.
        workHandler = new Handler(workerThread.getLooper());
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        if (backgroundExecutor != null) {
            backgroundExecutor.shutdown();
        }
        if (workerThread != null) {
            // quitSafely lets messages that are already due run, then ends the worker's loop.
            workerThread.quitSafely();
        }
    }

    public Executor getExecutor() {
        return executor;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getHandler() {
        return handler;
    }
}
