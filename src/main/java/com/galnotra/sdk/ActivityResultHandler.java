package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hears the results of the screens that a strategy started from an SDK screen: event 1
 * [activityClassName, requestCode, resultCode, Intent], which BaseActivity.onActivityResult sends.
 * Only the results of the screen class it was made for reach onActivityResult, each after
 * onPrepare; onClose runs once when a screen of that class finishes. Register it with type 1.
 */
public class ActivityResultHandler extends BaseCallback {

    public final String activityClassName;

    public Application.ActivityLifecycleCallbacks closeWatcher;

    public ActivityResultHandler(String activityClassName) {
        this.activityClassName = activityClassName;
        watchClose();
    }

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 1 || args == null || args.length < 4
                || !(args[1] instanceof Integer) || !(args[2] instanceof Integer)) {
            return;
        }
        if (activityClassName != null && !activityClassName.equals(args[0])) {
            return;
        }
        onPrepare();
        onActivityResult((Integer) args[1], (Integer) args[2], (Intent) args[3]);
    }

    /**
     * Runs before each result is handed to onActivityResult.
     */
    public void onPrepare() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Runs once, when the screen this handler was made for finishes.
     */
    public void onClose() {
    }

    private void watchClose() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null || activityClassName == null
                || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        final Application application = (Application) context.getApplicationContext();
        closeWatcher = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.isFinishing() && activityClassName.equals(activity.getClass().getName())) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    onClose();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        application.registerActivityLifecycleCallbacks(closeWatcher);
    }
}
