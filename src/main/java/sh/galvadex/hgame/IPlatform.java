package sh.galvadex.hgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import sdk.JPush.LocalNotification;

/**
 * Base of the game's platform: the extras of the intent that opened the game, kept for native
 * code (callApp "getIntentBundle"/"clearIntentBundle"/"getNotificationJumpId"). The build's
 * platform, sh.galvadex.hgame.platform.Platform, is looked up by name as IJavaInterface looks up
 * JavaInterface.
 */
public class IPlatform {

    private static IPlatform sInstance;
    private static String TAG = "IPlatform";

    /**
     * The extras of the last intent that opened the game, by key.
     */
    private static final HashMap<String, Object> mIntentData = new HashMap<>();

    public static synchronized IPlatform getInstance() {
        if (sInstance == null) {
            try {
                Class clazz = Class.forName("sh.galvadex.hgame.platform.Platform");
                Constructor localConstructor = clazz.getConstructor(new Class[]{});
                sInstance = (IPlatform) localConstructor.newInstance(new Object[]{});
            } catch (Exception error) {
                Log.e(TAG, "[error] no class:sh.galvadex.hgame.platform.Platform found!");
                error.printStackTrace();
            }
        }

        if (sInstance == null) {
            sInstance = new IPlatform();
        }

        return sInstance;
    }

    /**
     * Keeps the extras of the intent that opened the game, replacing those of an earlier one. An
     * intent without extras leaves the kept ones empty.
     */
    public static void saveIntentBundle(Intent intent) {
        synchronized (mIntentData) {
            mIntentData.clear();
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    mIntentData.put(key, extras.get(key));
                }
            }
        }
    }

    /**
     * A copy, so the caller may read it while the game is opened again.
     */
    public static HashMap getIntentData() {
        synchronized (mIntentData) {
            return new HashMap<>(mIntentData);
        }
    }

    public static void clearIntentBundle() {
        synchronized (mIntentData) {
            mIntentData.clear();
        }
    }

    /**
     * The id of the local notification that opened the game, "" when the game was not opened
     * from one.
     */
    public String getNotificationJumpStr() {
        synchronized (mIntentData) {
            Object notifyId = mIntentData.get(LocalNotification.EXTRA_NOTIFY_ID);
            return notifyId == null ? "" : notifyId.toString();
        }
    }

    /**
     * The query parameters of a deep link, by name; the first value of a repeated name.
     */
    public static HashMap<String, String> getUriQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        if (uri == null || uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
