package com.teldevo.support.bean.message;

/**
 * An event of a ticket's conversation: the ticket's first message ("ticket_create"), a text
 * ("message"), an image ("attachment") or a change of the ticket's status ("change_status").
 * A message of the player's that the desk has not taken yet has its send time as id.
 */
public class Message {

    public enum Direction {
        LOCAL,
        REMOTE
    }

    public static final int STATE_SENT = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_FAILED = 2;

    private final long id;
    private final String type;
    private final Direction direction;
    private final String text;
    private final String url;
    private final String ticketStatus;
    private final String timestamp;
    private final int state;

    public Message(long id, String type, Direction direction, String text, String url, String ticketStatus, String timestamp, int state) {
        this.id = id;
        this.type = type;
        this.direction = direction;
        this.text = text;
        this.url = url;
        this.ticketStatus = ticketStatus;
        this.timestamp = timestamp;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isSending() {
        return state == STATE_SENDING;
    }

    public boolean isSendingFailed() {
        return state == STATE_FAILED;
    }
}
