package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base of the login and pay strategies: the activity they run in (held weakly), their type and
 * the listener of their results.
 */
public abstract class BaseStrategy<L, T> {
    public final WeakReference<Activity> activityRef;
    public final T type;
    public final L listener;

    public BaseStrategy(Activity activity, T type, L listener) {
        this.activityRef = new WeakReference<>(activity);
        this.type = type;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public T getType() {
        return type;
    }
}
