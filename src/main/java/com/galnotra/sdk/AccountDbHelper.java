/*
 * Keeps one SQLite row per app_uid. Each row holds the account's token, login and auth type codes,
 * name, the login's extras as a JSON string, its AccountInfo fields and the time of its last save.
 * Saving updates the row for the uid and inserts one only when nothing matched. The user queries
 * rebuild User objects from five columns, newest save first. getUserExtra turns the stored JSON
 * back into a Bundle of strings.
 */
package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DB helper 0: the accounts that logged in on this device, newest first, with the extras that
 * their login brought (kept as a JSON object) and their saved account record.
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "lilith_sdk_accounts.db";
    public static final String TABLE = "accounts";
    public static final String[] USER_COLUMNS = {"app_uid", "app_token", "login_type", "auth_type", "name"};

    public AccountDbHelper(Context context) {
        // Version 1 with no cursor factory; onCreate builds the table the first time the file is
        // opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_uid is the INTEGER PRIMARY KEY, so it is the row id and no two rows share a uid.
        db.execSQL("CREATE TABLE " + TABLE + " (app_uid INTEGER PRIMARY KEY, app_token TEXT, "
                + "login_type INTEGER, auth_type INTEGER, name TEXT, extra TEXT, login_state INTEGER, "
                + "extra_info TEXT, lilith_id INTEGER, sdk_token TEXT, last_login INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the account, replacing its earlier row, with the extras that its login brought.
     */
    public void saveAccountInfo(AccountInfo info, Bundle userExtra) {
        ContentValues values = new ContentValues();
        User user = info.getUser();
        values.put("app_uid", user.getAppUid());
        values.put("app_token", user.getAppToken());
        values.put("login_type", user.getLoginType().getLoginType());
        values.put("auth_type", user.getLoginType().getAuthType());
        values.put("name", user.getName());
        if (userExtra != null) {
            JSONObject json = new JSONObject();
            for (String key : userExtra.keySet()) {
                try {
                    // Each value is stored as its String.valueOf text, so a null value becomes
                    // "null". getUserExtra gives back strings only, whatever type went in.
                    json.put(key, String.valueOf(userExtra.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without extras the column is left out of values. An update then keeps the earlier
            // extras, and an insert leaves the column null.
            values.put("extra", json.toString());
        }
        values.put("login_state", info.getLoginState());
        values.put("extra_info", info.getExtraInfo());
        values.put("lilith_id", info.getLilithId());
        values.put("sdk_token", info.getSdkToken());
        // The time of this save drives the last_login DESC order of every user query.
        values.put("last_login", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        // Update first, insert only when no row matched. If uid 1001 is saved, this updates 1 row
        // and skips the insert; a new uid updates 0 rows and gets one insert.
        if (db.update(TABLE, values, "app_uid = ?", new String[]{String.valueOf(user.getAppUid())}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void saveAccountInfo(AccountInfo info) {
        saveAccountInfo(info, null);
    }

    public User getUser(long appUid) {
        List<User> users = queryUsers("app_uid = ?", new String[]{String.valueOf(appUid)});
        // Null when no row has that uid.
        return users.isEmpty() ? null : users.get(0);
    }

    public List<User> getUsers() {
        return queryUsers(null, null);
    }

    public List<User> getUsers(LoginType loginType) {
        return queryUsers("login_type = ? AND auth_type = ?",
                new String[]{String.valueOf(loginType.getLoginType()), String.valueOf(loginType.getAuthType())});
    }

    public void deleteUser(long appUid) {
        getWritableDatabase().delete(TABLE, "app_uid = ?", new String[]{String.valueOf(appUid)});
    }

    private List<User> queryUsers(String selection, String[] args) {
        List<User> users = new ArrayList<>();
        // USER_COLUMNS fixes the indexes 0 to 4 read below, so reordering that array breaks the
        // reads.
        Cursor cursor = getReadableDatabase().query(TABLE, USER_COLUMNS, selection, args, null, null, "last_login DESC");
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.appUid = cursor.getLong(0);
                user.appToken = cursor.getString(1);
                LoginType loginType = LoginType.parseValue(cursor.getInt(2), cursor.getInt(3));
                // A stored login and auth pair that LoginType does not recognise becomes
                // TYPE_NONE, so users never carry a null type.
                user.loginType = loginType == null ? LoginType.TYPE_NONE : loginType;
                user.name = cursor.getString(4);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public Bundle getUserExtra(User user) {
        Bundle extra = new Bundle();
        if (user == null) {
            return extra;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"extra"}, "app_uid = ?",
                new String[]{String.valueOf(user.getAppUid())}, null, null, null);
        try {
            // No row, or a row saved without extras, leaves the Bundle empty.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                JSONObject json = new JSONObject(cursor.getString(0));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extra.putString(key, json.optString(key));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON fails in the constructor before any key is copied, so the empty
            // Bundle is returned.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return extra;
    }
}
