package com.teldevo.support.service.worker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldevo.support.Support;
import com.teldevo.support.bean.message.Message;
import com.teldevo.support.database.TicketDbManager;
import com.teldevo.support.fs.Cache;
import com.teldevo.support.net.Request;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The chat of the device's ticket. It sends the player's messages and asks the desk for the
 * ticket's new events, each second while the app is in the foreground and every five seconds in
 * the background. The staff's replies that the player has not seen go to Support's listener
 * whenever their count changes; they count as seen while the chat screen shows. Each change of
 * the messages is broadcast within the app, for the chat screen.
 */
public class ChattingWorker implements Runnable {

    private static final String TAG = "DaiKe";

    public static final String ACTION_MESSAGES_CHANGED = "com.teldevo.support.MESSAGES_CHANGED";

    private static final long FOREGROUND_INTERVAL = 1000L;

    private static final long BACKGROUND_INTERVAL = 5000L;

    private final Context context;

    private final TicketDbManager manager;

    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();

    private volatile String ticketId;

    private volatile boolean networkAvailable;

    private volatile boolean background;

    private volatile boolean shouldMarkNewMessagesAsRead;

    private volatile boolean available;

    private int unreadCount;

    public ChattingWorker(Context context, boolean networkAvailable) {
        this.context = context;
        this.networkAvailable = networkAvailable;
        manager = new TicketDbManager(context);
    }

    public void start(String ticketId) {
        this.ticketId = ticketId;
        Cache.getInstance().put("ticket_id", ticketId);
        wake();
    }

    public void stop() {
        ticketId = null;
    }

    public String getCurrentTicketId() {
        return ticketId;
    }

    /** The last ticket that the chat was started for, on this device. */
    public String getCachedTicketId() {
        return Cache.getInstance().get("ticket_id");
    }

    /** Whether the desk answered the last request for events. */
    public boolean available() {
        return available;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
        wake();
    }

    public void setBackground(boolean background) {
        this.background = background;
        wake();
    }

    public void setShouldMarkNewMessagesAsRead(boolean shouldMarkNewMessagesAsRead) {
        this.shouldMarkNewMessagesAsRead = shouldMarkNewMessagesAsRead;
        wake();
    }

    /** The message shows at once as sending; it is sent to the ticket that the chat is on. */
    public void sendText(String content) {
        String ticket = ticketId;
        if (ticket != null) {
            send(ticket, manager.addPending(ticket, content));
        }
    }

    public void resendText(long timestamp) {
        String ticket = ticketId;
        if (ticket != null) {
            manager.setState(timestamp, Message.STATE_SENDING);
            send(ticket, timestamp);
        }
    }

    public void deleteText(long timestamp) {
        manager.delete(timestamp);
        changed();
    }

    /** The player confirms that the ticket, which the staff closed, is solved. */
    public void confirmClosedStatus() {
        changeStatus("confirmed");
    }

    /** The player says that the ticket, which the staff closed, is not solved yet. */
    public void cancelClosedStatus() {
        changeStatus("waiting_for_user");
    }

    private void send(final String ticket, final long id) {
        changed();
        jobs.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject event = Request.getInstance().post("/api/tickets/" + ticket + "/messages",
                            new JSONObject().put("type", "message").put("text", manager.getText(id)));
                    if (event == null) {
                        manager.setState(id, Message.STATE_FAILED);
                    } else {
                        manager.replacePending(id, ticket, event);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "send", e);
                    manager.setState(id, Message.STATE_FAILED);
                }
                changed();
            }
        });
    }

    private void changeStatus(final String status) {
        final String ticket = ticketId;
        if (ticket == null) {
            return;
        }
        jobs.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.getInstance().post("/api/tickets/" + ticket + "/messages",
                            new JSONObject().put("type", "change_status").put("ticket_status", status));
                } catch (Exception e) {
                    Log.w(TAG, "change status", e);
                }
            }
        });
    }

    private void wake() {
        jobs.offer(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void changed() {
        context.sendBroadcast(new Intent(ACTION_MESSAGES_CHANGED).setPackage(context.getPackageName()));
    }

    @Override
    public void run() {
        try {
            while (true) {
                Runnable job = jobs.poll(background ? BACKGROUND_INTERVAL : FOREGROUND_INTERVAL, TimeUnit.MILLISECONDS);
                for (; job != null; job = jobs.poll()) {
                    job.run();
                }
                try {
                    poll();
                } catch (Exception e) {
                    Log.w(TAG, "poll", e);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void poll() throws Exception {
        String ticket = ticketId;
        if (ticket == null || !networkAvailable) {
            return;
        }
        JSONObject reply = Request.getInstance().get("/api/tickets/" + ticket + "/events",
                Collections.singletonMap("after", String.valueOf(manager.getLastEventId(ticket))));
        available = reply != null;
        if (reply != null && reply.getJSONArray("events").length() > 0) {
            manager.updateEvents(reply);
            changed();
        }
        if (shouldMarkNewMessagesAsRead) {
            manager.markRead(ticket);
        }
        List<Message> unread = manager.getUnreadMessages();
        if (unread.size() != unreadCount) {
            unreadCount = unread.size();
            Support.notifyUnreadMessages(unread);
        }
    }
}
