package cn.jpush.android.api;

/**
 * Stand-in for JPush's JPushLocalNotification (Jiguang push SDK, not served here): a local
 * notification to show at a given time. Only the fields the game sets.
 */
public class JPushLocalNotification {

    long builderId;
    long notificationId;
    String title;
    String content;
    String extras;
    long broadcastTime;

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A JSON object as a string.
     */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Milliseconds since the epoch.
     */
    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }
}
