/*
 * Forwards the create, start, resume and pause events of an Activity to one LifecycleDelegate. The
 * delegate is built from the host at construction. The activity, saved state and listener are
 * passed through unchanged.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 *  派发Activity的生命周期事件.
 */
public class ActivityLifecycleDispatcher {
    public LifecycleDelegate lifecycle;

    public ActivityLifecycleDispatcher(ActivityHost act) {
        lifecycle = new LifecycleDelegate(act);
    }

    public void dispatchCreate(Activity act, Bundle saved, LifecycleListener lis) {
        lifecycle.handleCreate(act, saved, lis);
    }

    public void dispatchStart(Activity act, Bundle saved, LifecycleListener lis) {
        lifecycle.handleStart(act, saved, lis);
    }

    public void dispatchResume(Activity act, Bundle saved, LifecycleListener lis) {
        lifecycle.handleResume(act, saved, lis);
    }

    public void dispatchPause(Activity act, Bundle saved, LifecycleListener lis) {
        lifecycle.handlePause(act, saved, lis);
    }
}
