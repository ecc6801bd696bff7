/*
 * Wraps one private SharedPreferences file, "lilith_data", with typed getters and setters. Each
 * change is committed on its own. prefs and editor are static and are refreshed on every
 * getInstance call, so all holders share them, and the instance methods need getInstance to have
 * run first.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStore {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static volatile SpStore instance;
    /**
     * This is read once, when the class is initialized, so the SDK's application must already
     * exist by then.
     */
    public static Context context = LilithSDK.getInstance().getApplication();

    public static SpStore getInstance() {
        prefs = context.getSharedPreferences("lilith_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Double-checked locking on a volatile field creates exactly one instance, even across
        // threads.
        if (instance == null) {
            synchronized (SpStore.class) {
                if (instance == null)
                    instance = new SpStore();
            }
        }
        return instance;
    }

    /**
     * The getters return the given default when the key is missing. SharedPreferences throws
     * ClassCastException if the key holds a value of another type.
     */
    public float getFloat(String key, float defauleValues) {
        return prefs.getFloat(key, defauleValues);
    }

    public int getInt(String key, int defauleValues) {
        return prefs.getInt(key, defauleValues);
    }

    public long getLong(String key, long defauleValues) {
        return prefs.getLong(key, defauleValues);
    }

    public String getString(String key, String defauleValues) {
        return prefs.getString(key, defauleValues);
    }

    public void clearAll() {
        editor.clear();
        // commit writes to disk synchronously and blocks the caller. Each put and remove commits
        // separately, so three puts mean three disk writes.
        editor.commit();
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defauleValues) {
        return prefs.getBoolean(key, defauleValues);
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void putFloat(String key, float values) {
        editor.putFloat(key, values);
        editor.commit();
    }

    public void putInt(String key, int values) {
        editor.putInt(key, values);
        editor.commit();
    }

    public void putLong(String key, long values) {
        editor.putLong(key, values);
        editor.commit();
    }

    public void putString(String key, String values) {
        editor.putString(key, values);
        editor.commit();
    }

    public void putBoolean(String key, boolean values) {
        editor.putBoolean(key, values);
        editor.commit();
    }
}
