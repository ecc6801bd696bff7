package com.galnotra.sdk.logalihelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The single background thread that token refreshes run on. shutdown (from loggerUnInit) stops it;
 * prepareExecutor makes a new one when there is none or the old one was shut down.
 */
public class ExecutorManager {

    private static volatile ExecutorManager instance;
    private ExecutorService executor;

    private ExecutorManager() {
    }

    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    public synchronized void prepareExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ali-log-executor");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * Null until prepareExecutor has run once.
     */
    public synchronized ExecutorService getExecutor() {
        return executor;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
