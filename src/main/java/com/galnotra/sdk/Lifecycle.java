package com.galnotra.sdk;

/**
 * A part of the SDK that is created and destroyed with its owner.
 */
public interface Lifecycle {

    void onCreate();

    void onDestroy();
}
