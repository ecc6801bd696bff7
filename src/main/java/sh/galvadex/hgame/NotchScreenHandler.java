package sh.galvadex.hgame;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * What the game's window knows of the screen's notch (display cutout) and of the system's bottom
 * gesture area, for getDeviceInfo. Filled by check once the activity's window is attached; before
 * that, and below Android 9, there is no notch.
 */
public class NotchScreenHandler {

    public static boolean isNotchScreen = false;
    /** The system shows content beside the notch rather than hiding the notch's strip. */
    public static boolean isSystemNotchAreaShowing = false;
    /** Huawei's setting that hides the notch ("display_notch_status" 1) is on. */
    public static boolean isNotchSettingsOn_HW = false;
    /** Width and height of the notch, in pixels. */
    public static int[] notchSize = new int[]{0, 0};
    public static String notchInfoStr = "";
    /** Height of the system's bottom gesture area, in pixels. */
    public static int androidBottomGestureBounds = 0;

    public static void check(Activity activity) {
        isNotchSettingsOn_HW = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0) == 1;
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            androidBottomGestureBounds = insets.getSystemGestureInsets().bottom;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
        isNotchScreen = rects != null && !rects.isEmpty();
        isSystemNotchAreaShowing = isNotchScreen && !isNotchSettingsOn_HW;
        if (isNotchScreen) {
            Rect rect = rects.get(0);
            notchSize = new int[]{rect.width(), rect.height()};
            notchInfoStr = cutout.toString();
        }
    }
}
