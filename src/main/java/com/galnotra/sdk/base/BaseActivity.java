package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SDK's screens: they take the orientation and locale that the game set, can go full
 * screen, and can all be closed at once.
 */
public class BaseActivity extends Activity {
    public static int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static Locale locale;

    public static final List<Activity> activities = new ArrayList<>();

    public boolean fullScreen;

    public static void setDefaultOrientation(int orientation) {
        defaultOrientation = orientation;
    }

    public static void setDefaultLocale(Locale defaultLocale) {
        locale = defaultLocale;
    }

    public static void finishAllActivities() {
        List<Activity> live;
        synchronized (activities) {
            live = new ArrayList<>(activities);
        }
        for (Activity activity : live) {
            activity.finish();
        }
    }

    /**
     * Takes effect when called before super.onCreate.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        if (defaultOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(defaultOrientation);
        }
        synchronized (activities) {
            activities.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (activities) {
            activities.remove(this);
        }
        super.onDestroy();
    }
}
