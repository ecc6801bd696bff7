package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Loads the Google Play Games module (component 0) by name for the game's activity. A build
 * without that module has no component, and every Google call does nothing.
 */
public class GoogleSignInHelper {
    public static final String[] COMPONENT_CLASSES = {
            "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager",
    };

    public WeakReference<Activity> activityRef;

    public final Object[] components = new Object[COMPONENT_CLASSES.length];

    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void loadComponents() {
        for (int i = 0; i < COMPONENT_CLASSES.length; i++) {
            try {
                components[i] = Class.forName(COMPONENT_CLASSES[i]).newInstance();
            } catch (Exception e) {
                components[i] = null;
            }
        }
    }

    public Object getComponent(int index) {
        return index >= 0 && index < components.length ? components[index] : null;
    }
}
