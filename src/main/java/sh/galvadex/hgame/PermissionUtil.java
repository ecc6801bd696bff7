package sh.galvadex.hgame;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions for native code (callApp "checkPermission", "requestPermission",
 * "shouldShowRequestPermissionRationale"). Below Android 6 every permission of the manifest is
 * granted at install. The answer to a request comes back through the activity's
 * onRequestPermissionsResult with REQUEST_CODE.
 */
public class PermissionUtil {

    public static final int REQUEST_CODE = 1001;

    public static boolean checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }
}
