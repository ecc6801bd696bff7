package com.teldevo.support.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the desk when the app comes to the foreground and when it goes to the background. It is
 * registered while the app runs: a process in the foreground then counts as foreground, and the
 * app goes to the background when the last screen started since then stops.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }

    public static LifecycleCallbacks sInstance;

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private final Set<Activity> started = new HashSet<>();

    private boolean foreground;

    public static synchronized LifecycleCallbacks getInstance() {
        if (sInstance == null) {
            sInstance = new LifecycleCallbacks();
        }
        return sInstance;
    }

    public void register(Application application) {
        foreground = isProcessInForeground(application);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * A listener added while the app is in the foreground is told so at once.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
        if (foreground) {
            listener.onForeground();
        }
    }

    private static boolean isProcessInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        if (!foreground) {
            foreground = true;
            for (LifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started.remove(activity) && started.isEmpty() && foreground) {
            foreground = false;
            for (LifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
