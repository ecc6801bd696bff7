package sdk.JPush;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushLocalNotification;

import sh.galvadex.hgame.platform.Platform;

/**
 * Local notifications that native code schedules (callApp "sendNotify"/"cancelNotify"), shown by
 * JPush. Each carries its id in its extras under EXTRA_NOTIFY_ID, so the game opened from it can
 * tell which one it was (callApp "getNotificationJumpId").
 */
public class LocalNotification {

    public static final String EXTRA_NOTIFY_ID = "notifyId";

    private static LocalNotification sInstance;

    public static synchronized LocalNotification getInstance() {
        if (sInstance == null) {
            sInstance = new LocalNotification();
        }
        return sInstance;
    }

    /**
     * Shows the notification delay milliseconds from now. A notification with the same id replaces
     * the earlier one.
     */
    public void sendNotify(int notifyId, String title, String text, int delay) {
        Context context = Platform.getInstance().getApplication();
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setBuilderId(0);
        notification.setNotificationId(notifyId);
        notification.setTitle(title);
        notification.setContent(text);
        notification.setBroadcastTime(System.currentTimeMillis() + delay);
        JSONObject extras = new JSONObject();
        try {
            extras.put(EXTRA_NOTIFY_ID, String.valueOf(notifyId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notification.setExtras(extras.toString());
        JPushInterface.addLocalNotification(context, notification);
    }

    public void cancelNofity(int notifyId) {
        Context context = Platform.getInstance().getApplication();
        JPushInterface.removeLocalNotification(context, notifyId);
    }
}
