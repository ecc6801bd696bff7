/*
 * Opens the SQLite database that the FAQ, ticket and metric managers all use, and creates its four
 * tables the first time it is opened. get hands every caller the same helper for a given
 * application context, so all the managers share one open database.
 */
package com.teldevo.support.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The desk's database: the FAQ's categories and articles, the events of the device's tickets and
 * the metrics not sent yet. One helper serves each application.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * Synchronized so that callers on worker threads and on the main thread cannot build two
     * helpers at once. A new helper is built only when none exists yet or when the application
     * context differs from the one the cached helper holds.
     */
    public static synchronized DatabaseHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "dk__support.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Category and article ids are text taken from the manifest. Event ids are integers:
        // either the desk's own ids or, for pending messages, their write time in milliseconds,
        // and both kinds share this one key.
        db.execSQL("CREATE TABLE categories (id TEXT PRIMARY KEY, name TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE articles (id TEXT PRIMARY KEY, category_id TEXT, title TEXT, body TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, ticket_id TEXT, type TEXT, remote INTEGER, text TEXT,"
                + " url TEXT, ticket_status TEXT, created_at TEXT, state INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE metrics (id INTEGER PRIMARY KEY AUTOINCREMENT, metric TEXT)");
    }

    /**
     * Empty. While the constructor passes version 1 this never runs, and raising that version
     * without adding steps here would leave the tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
