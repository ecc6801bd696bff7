package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * An AuthCallback of a screen: it stays silent once the screen is finishing, so a late result
 * does not reach a closed screen.
 */
public abstract class ActivityAuthCallback extends AuthCallback {
    public final WeakReference<Activity> activityRef;

    public ActivityAuthCallback(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onUpdate(int id, Object[] args) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            super.onUpdate(id, args);
        }
    }
}
