/*
 * Holds metric JSON objects in the metrics table until SendMetricsTask posts them. putMetric
 * stamps and stores a metric, getMetrics reads them all in insertion order keyed by row id, and
 * deleteMetric removes each one after it has been sent.
 */
package com.teldevo.support.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldevo.support.Support;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metrics wait here, each with the time it was taken, until they are sent.
 */
public class MetricDbManager {

    private static final MetricDbManager instance = new MetricDbManager();

    public static MetricDbManager getInstance() {
        return instance;
    }

    /**
     * Looks up the shared helper through Support.getContext() on every call instead of keeping a
     * context.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.get(Support.getContext()).getWritableDatabase();
    }

    public void putMetric(JSONObject metric) throws JSONException {
        // Changes the caller's object: the timestamp, in epoch milliseconds, is added to it before
        // it is serialized.
        metric.put("timestamp", System.currentTimeMillis());
        ContentValues row = new ContentValues();
        row.put("metric", metric.toString());
        db().insert("metrics", null, row);
    }

    /** The waiting metrics by their row ids. */
    public Map<Long, JSONObject> getMetrics() throws JSONException {
        Map<Long, JSONObject> metrics = new LinkedHashMap<>();
        // AUTOINCREMENT ids only grow, so ordering by id gives the order in which the metrics were
        // put.
        try (Cursor c = db().rawQuery("SELECT id, metric FROM metrics ORDER BY id", null)) {
            while (c.moveToNext()) {
                metrics.put(c.getLong(0), new JSONObject(c.getString(1)));
            }
        }
        return metrics;
    }

    public void deleteMetric(long id) {
        db().delete("metrics", "id = ?", new String[] {String.valueOf(id)});
    }
}
