/*
 * Keeps each ticket's events in the events table, merging what the desk returns with the player's
 * messages that are still being sent. Desk events are stored under their desk ids with state sent.
 * Pending messages use their write time as id and stay in state sending until replacePending swaps
 * in the desk's event. getLastEventId supplies the after cursor for the next fetch, and the read
 * column drives the unread count.
 */
package com.teldevo.support.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldevo.support.bean.message.Message;
import com.teldevo.support.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events of the device's tickets as the desk gave them, with the player's messages that wait
 * to be sent. A reply of the staff is unread until the player's chat shows it.
 */
public class TicketDbManager {

    /**
     * The column order must match the indexes that query reads, from 0 for id to 7 for state.
     */
    private static final String COLUMNS = "id, type, remote, text, url, ticket_status, created_at, state";

    private final DatabaseHelper helper;

    public TicketDbManager(Context context) {
        helper = DatabaseHelper.get(context);
    }

    /** Keeps the ticket's events ({"id": ticket, "events": [...]}) that are new. */
    public void updateEvents(JSONObject ticket) throws JSONException {
        String ticketId = ticket.getString("id");
        JSONArray events = ticket.getJSONArray("events");
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < events.length(); i++) {
            // There is no transaction here, so each insert commits on its own and a JSON error
            // partway through keeps the events already inserted.
            insertEvent(db, ticketId, events.getJSONObject(i));
        }
    }

    private static void insertEvent(SQLiteDatabase db, String ticketId, JSONObject event) throws JSONException {
        // Only the author staff counts as remote; any other author is stored as the player's own.
        boolean remote = "staff".equals(event.getString("author"));
        ContentValues row = new ContentValues();
        row.put("id", event.getLong("id"));
        row.put("ticket_id", ticketId);
        row.put("type", event.getString("type"));
        row.put("remote", remote ? 1 : 0);
        // optString with a null fallback stores SQL NULL when the key is missing, rather than an
        // empty string.
        row.put("text", event.optString("text", null));
        row.put("url", event.optString("url", null));
        row.put("ticket_status", event.optString("ticket_status", null));
        row.put("created_at", event.getString("created_at"));
        row.put("state", Message.STATE_SENT);
        // Staff events start unread and the player's own start read, so only remote rows can raise
        // the unread count.
        row.put("read", remote ? 0 : 1);
        // CONFLICT_IGNORE makes a re-fetched event a no-op: a row whose id is already stored is
        // kept as it is, read flag included.
        db.insertWithOnConflict("events", null, row, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The id of the ticket's last event from the desk; 0 before any. */
    public long getLastEventId(String ticketId) {
        // Pending rows, whose ids are write times, are left out by the state filter so that they
        // never become the cursor.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(id) FROM events WHERE ticket_id = ? AND state = ?",
                new String[] {ticketId, String.valueOf(Message.STATE_SENT)})) {
            // MAX over no rows gives one NULL row, which getLong reads as 0, so a new ticket
            // fetches from 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public List<Message> getMessages(String ticketId) {
        return query("SELECT " + COLUMNS + " FROM events WHERE ticket_id = ? ORDER BY id", ticketId);
    }

    public List<Message> getUnreadMessages() {
        // Counts across all tickets and only messages and attachments, so a staff status change
        // stays unread but is not counted.
        return query("SELECT " + COLUMNS + " FROM events WHERE remote = 1 AND read = 0 AND type IN ('message', 'attachment') ORDER BY id");
    }

    public void markRead(String ticketId) {
        ContentValues row = new ContentValues();
        row.put("read", 1);
        // Marks every unread row of this ticket, whoever wrote it.
        helper.getWritableDatabase().update("events", row, "ticket_id = ? AND read = 0", new String[] {ticketId});
    }

    /** A message of the player's, to be sent; its id is the time it was written. */
    public long addPending(String ticketId, String text) {
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        // The id is the millisecond clock, so two messages written in the same millisecond make
        // insertOrThrow throw. The chat uses the same value to resend or delete the message.
        row.put("id", now);
        row.put("ticket_id", ticketId);
        row.put("type", "message");
        row.put("remote", 0);
        row.put("text", text);
        row.put("created_at", CommonUtils.getISO8601(new Date(now)));
        row.put("state", Message.STATE_SENDING);
        row.put("read", 1);
        helper.getWritableDatabase().insertOrThrow("events", null, row);
        return now;
    }

    public String getText(long id) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT text FROM events WHERE id = ?", new String[] {String.valueOf(id)})) {
            // Returns null when no row has that id, for example after deleteText removed it.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void setState(long id, int state) {
        ContentValues row = new ContentValues();
        row.put("state", state);
        helper.getWritableDatabase().update("events", row, "id = ?", new String[] {String.valueOf(id)});
    }

    /** The pending message is the desk's event now. */
    public void replacePending(long id, String ticketId, JSONObject event) throws JSONException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the insert share one transaction, so a reader never sees both the
            // pending row and the desk's event, or neither of them.
            delete(id);
            insertEvent(db, ticketId, event);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(long id) {
        helper.getWritableDatabase().delete("events", "id = ?", new String[] {String.valueOf(id)});
    }

    public void clear() {
        // Removes the events of every ticket, pending messages included.
        helper.getWritableDatabase().delete("events", null, null);
    }

    private List<Message> query(String sql, String... args) {
        List<Message> messages = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // A remote flag of 1 maps to REMOTE; any other value maps to LOCAL.
                messages.add(new Message(c.getLong(0), c.getString(1), c.getInt(2) == 1 ? Message.Direction.REMOTE : Message.Direction.LOCAL,
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getInt(7)));
            }
        }
        return messages;
    }
}
