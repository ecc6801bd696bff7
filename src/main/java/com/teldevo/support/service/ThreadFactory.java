package com.teldevo.support.service;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the desk's workers: named, and daemons, so that they never keep the app alive.
 */
public class ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();

    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DaiKe-worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
