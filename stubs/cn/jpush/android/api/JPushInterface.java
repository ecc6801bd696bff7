/*
 * JPush registers the device with Jiguang's server and takes its registration id from there, but
 * this stub never contacts a server and makes the id on the device itself.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;

/**
 * Stand-in for JPush's JPushInterface (Jiguang push SDK, not served here). There is no push
 * service: init gives the device a registration id of its own, kept in preferences, and until
 * then the id is "" as JPush's is before it has registered. Local notifications are shown by the system's NotificationManager at their time;
 * tapping one opens the app with the notification's extras as string extras of the launch intent.
 */
public class JPushInterface {

    private static final String CHANNEL_ID = "jpush_local";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static final String PREFS = "jpush_stand_in";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("registration_id")) {
            // The JPush AppKey and server are never consulted, unlike the real init; the id is
            // only a random non-negative long in hex.
            String id = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("registration_id", id).commit();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        removeLocalNotification(app, notification.notificationId);
        long delay = Math.max(0L, notification.broadcastTime - System.currentTimeMillis());
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                show(app, notification);
            }
        }, token(notification.notificationId), SystemClock.uptimeMillis() + delay);
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        sHandler.removeCallbacksAndMessages(token(notificationId));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) notificationId);
    }

    /** One token per notification id, so a pending notification can be taken back. */
    private static String token(long notificationId) {
        return ("jpush_local_" + notificationId).intern();
    }

    private static void show(Context context, JPushLocalNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's builderId is never read here, whereas JPush uses it to pick a builder
        // set through setPushNotificationBuilder.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            if (notification.extras != null) {
                try {
                    JSONObject extras = new JSONObject(notification.extras);
                    Iterator<String> keys = extras.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        intent.putExtra(key, extras.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builder.setContentIntent(PendingIntent.getActivity(context, (int) notification.notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.title)
                .setContentText(notification.content)
                .setAutoCancel(true);
        manager.notify((int) notification.notificationId, builder.build());
    }
}
