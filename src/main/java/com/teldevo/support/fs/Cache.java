/*
 * Wraps one private SharedPreferences file for small values and one folder under the app's cache
 * directory for downloaded files. Both are reached through Support.getContext() on each call. File
 * names are URL-encoded, so every name maps to one file directly in that folder.
 */
package com.teldevo.support.fs;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldevo.support.Support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The desk's values, kept in its preferences, and its files (downloads), kept in the app's cache
 * folder under their encoded names, one file each.
 */
public class Cache {

    private static final Cache instance = new Cache();

    public static Cache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Support.getContext().getSharedPreferences("dk__cache", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs().getString(key, null);
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        // commit writes synchronously, so the value is on disk before the call returns, at the
        // cost of blocking the calling thread.
        prefs().edit().putString(key, value).commit();
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        String value = get(key);
        // A stored value that is not valid JSON throws JSONException rather than returning null.
        return value == null ? null : new JSONObject(value);
    }

    public void putJson(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public void delete(String key) {
        prefs().edit().remove(key).commit();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false here and as 0 in getInt, so neither can tell an absent key
        // from a stored default.
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public File file(String name) {
        // mkdirs runs on every lookup, so the folder comes back if the system cleared the cache.
        File dir = new File(Support.getContext().getCacheDir(), "dk__cache");
        dir.mkdirs();
        try {
            // Encoding turns separators into escapes, so a name such as a/b is stored as the
            // single file a%2Fb.
            return new File(dir, URLEncoder.encode(name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new file of that name; null when it cannot be made. */
    public OutputStream write(String name) {
        try {
            // FileOutputStream truncates any existing file of that name.
            return new FileOutputStream(file(name));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The file of that name; null when there is none. */
    public InputStream read(String name) {
        try {
            return new FileInputStream(file(name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void deleteFile(String name) {
        // The result of delete is ignored, so deleting a file that does not exist is not an error.
        file(name).delete();
    }
}
