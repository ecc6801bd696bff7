package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

/**
 * Asks for runtime permissions and hands the answer to the listener of that request code.
 */
public class PermissionManager {
    public static final PermissionManager INSTANCE = new PermissionManager();

    public interface PermissionResultListener {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public final SparseArray<PermissionResultListener> listeners = new SparseArray<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the system was asked; false when every permission is already granted or the
     * system has no runtime permissions, and then no answer follows.
     */
    public boolean requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionResultListener listener) {
        if (activity == null || permissions == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return false;
        }
        listeners.put(requestCode, listener);
        activity.requestPermissions(permissions, requestCode);
        return true;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultListener listener = listeners.get(requestCode);
        listeners.remove(requestCode);
        if (listener != null) {
            listener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
