package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * DB helper 0: the accounts that logged in on this device, with the extras that their login
 * brought (kept as a JSON object).
 */
public class AccountManager2 extends SQLiteOpenHelper {
    public static final String DB_NAME = "lilith_sdk_accounts.db";
    public static final String TABLE = "accounts";

    public AccountManager2(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (app_uid INTEGER PRIMARY KEY, app_token TEXT, "
                + "login_type INTEGER, auth_type INTEGER, name TEXT, extra TEXT, last_login INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the account, replacing its earlier row, with the extras that its login brought.
     */
    public void saveUser(User user, Bundle extra) {
        JSONObject json = new JSONObject();
        if (extra != null) {
            for (String key : extra.keySet()) {
                try {
                    json.put(key, String.valueOf(extra.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("app_uid", user.getAppUid());
        values.put("app_token", user.getAppToken());
        values.put("login_type", user.getLoginType().getLoginType());
        values.put("auth_type", user.getLoginType().getAuthType());
        values.put("name", user.getName());
        values.put("extra", json.toString());
        values.put("last_login", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Bundle getUserExtra(User user) {
        Bundle extra = new Bundle();
        if (user == null) {
            return extra;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"extra"}, "app_uid = ?",
                new String[]{String.valueOf(user.getAppUid())}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                JSONObject json = new JSONObject(cursor.getString(0));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extra.putString(key, json.optString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return extra;
    }
}
