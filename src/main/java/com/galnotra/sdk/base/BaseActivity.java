package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.galnotra.sdk.BaseCallback;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.SdkContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SDK's screens: they take the orientation and locale that the game set, can go full
 * screen or silent (a transparent screen that shows no layout of its own), show a loading dialog,
 * hear the SDK's events while they live, hand activity results to the SDK's result handlers, and
 * can all be closed at once.
 */
public class BaseActivity extends Activity {
    public static int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static Locale locale;

    public static final List<BaseActivity> activities = new ArrayList<>();

    public boolean fullScreen;

    public boolean silentTheme;

    /**
     * The configuration's orientation when the screen was created, which picks its layout.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    public LoadingDialog loadingDialog;

    public final List<BaseCallback> callbacks = new ArrayList<>();

    public static void setDefaultOrientation(int orientation) {
        defaultOrientation = orientation;
    }

    public static void setDefaultLocale(Locale defaultLocale) {
        locale = defaultLocale;
    }

    public static void finishAllActivities() {
        for (BaseActivity activity : liveActivities()) {
            activity.finish();
        }
    }

    /**
     * The open screens stop hearing the SDK's events, e.g. after the account was replaced under
     * them.
     */
    public static void disableActivityHandleMessage() {
        for (BaseActivity activity : liveActivities()) {
            for (BaseCallback callback : new ArrayList<>(activity.callbacks)) {
                activity.unregisterCallback(callback);
            }
        }
    }

    private static List<BaseActivity> liveActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /**
     * Takes effect when called before super.onCreate.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Takes effect when called before super.onCreate.
     */
    public void setSilentTheme(boolean silentTheme) {
        this.silentTheme = silentTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (silentTheme) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        refreshWindow();
        super.onCreate(savedInstanceState);
        if (defaultOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(defaultOrientation);
        }
        orientation = getResources().getConfiguration().orientation;
        synchronized (activities) {
            activities.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        for (BaseCallback callback : new ArrayList<>(callbacks)) {
            unregisterCallback(callback);
        }
        synchronized (activities) {
            activities.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Applies the window flags again, e.g. after the system bars came back.
     */
    public void refreshWindow() {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The screen hears the SDK's events, on its main thread, until it unregisters or closes.
     */
    public void registerCallback(BaseCallback callback, int type) {
        callbacks.add(callback);
        callback.setType(type);
        SdkContext.getInstance().addListenerOnHandler(callback, new Handler(Looper.getMainLooper()));
    }

    public void unregisterCallback(BaseCallback callback) {
        callbacks.remove(callback);
        SdkContext.getInstance().removeListener(callback);
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * What the back key does on an SDK screen; by default it closes the screen.
     */
    public void onBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * Results of screens that the SDK's strategies started (WeChat, QQ, Weibo, pay) go to the
     * result handlers that they registered for type 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkContext.getInstance().dispatchEvent(1, getClass().getName(), requestCode, resultCode, data);
    }
}
