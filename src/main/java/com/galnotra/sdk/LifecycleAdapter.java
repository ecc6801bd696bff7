/*
 * Implements Lifecycle with empty onCreate and onDestroy bodies.
 */
package com.galnotra.sdk;

public class LifecycleAdapter implements Lifecycle {

    public LifecycleAdapter() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }
}
