package sh.galvadex.hgame.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * A new version of the game's package: its download is handed to the browser (callApp
 * "downloadApk"); and whether the game may show notifications (callApp "checkNotificationPer").
 */
public class ApkUtils {

    public static void goToDownload(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Below Android 7 there is no switch to read, and notifications are allowed.
     */
    public static boolean isNotificationEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }
}
