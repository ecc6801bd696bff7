package com.galnotra.sdk;

/**
 * Starts the SDK process's background workers once the game asks for them; none is registered
 * in this build.
 */
public class WorkerCenter extends LifecycleAdapter {
    public volatile boolean started;

    public void start() {
        started = true;
    }

    @Override
    public void onDestroy() {
        started = false;
    }
}
