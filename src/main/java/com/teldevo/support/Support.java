package com.teldevo.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.NewTicketActivity;
import com.teldevo.support.core.LifecycleCallbacks;
import com.teldevo.support.database.TicketDbManager;
import com.teldevo.support.service.DaikeBackgroundService;
import com.teldevo.support.service.task.DeviceLoginTask;
import com.teldevo.support.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support desk as the game's SDK sees it: set up with the desk's credentials, told who the
 * player is, handed the properties and tags of the conversation, and asked to open the FAQ or the
 * conversation. Unread replies of the staff reach the registered listener.
 */
public final class Support {

    public interface NewMessageListener {
        void onUnreadMessagesUpdate(List<Message> messages);
    }

    /**
     * An unread reply of the staff.
     */
    public static class Message {
        public final long id;
        public final String text;

        public Message(long id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Values that go with the player's conversations, such as the game's role and server.
     */
    public static class Properties {
        private final JSONObject values = new JSONObject();

        public void put(String key, String value) {
            putValue(key, value);
        }

        public void put(String key, int value) {
            putValue(key, value);
        }

        public void put(String key, float value) {
            putValue(key, (double) value);
        }

        private void putValue(String key, Object value) {
            try {
                values.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The game's user ("<app id>_<uid>"), sent with the device and its tickets. */
    public static String appUid;

    /** The device's unique id, which the desk knows the device by. */
    public static String userId;

    /** Set when the player's info is new: the next properties go to the desk at once. */
    public static boolean isNewInfo;

    public static String token;
    public static String secretKey;
    public static String appId;
    public static String language;
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static boolean emailEnabled;
    public static String emailAddr;

    /** The application that the desk is set up in. */
    public static Application application;

    /** The application whose desk service runs; it starts once in each. */
    public static Application started;

    private static NewMessageListener newMessageListener;

    public static Context getContext() {
        return application;
    }

    public static void initialize(Application app, String token, String secretKey, String appId) {
        Support.token = token;
        Support.secretKey = secretKey;
        Support.appId = appId;
        application = app;
    }

    public static void setEmailAddr(boolean enabled, String addr) {
        emailEnabled = enabled;
        emailAddr = addr;
    }

    /**
     * The device logs in to the desk under its unique id; the desk's service starts with the
     * first login, and logs the device in while the app is in the foreground.
     */
    public static void login(String userId, String name, String email) {
        DaikeBackgroundService.saveLoginData(userId, name, email);
        if (started != application) {
            started = application;
            ImageDownloader.init();
            LifecycleCallbacks.getInstance().register(application);
            DaikeBackgroundService.getInstance().onCreate(application);
        }
    }

    public static void registerNewMessageCallback(NewMessageListener listener) {
        newMessageListener = listener;
    }

    /**
     * The staff's replies that the player has not read, as the chat last saw them.
     */
    public static void notifyUnreadMessages(List<com.teldevo.support.bean.message.Message> unread) {
        List<Message> messages = new ArrayList<>();
        for (com.teldevo.support.bean.message.Message message : unread) {
            messages.add(new Message(message.getId(), message.getText()));
        }
        if (newMessageListener != null) {
            newMessageListener.onUnreadMessagesUpdate(messages);
        }
    }

    public static int getUnreadMessageCount() {
        return application == null ? 0 : new TicketDbManager(application).getUnreadMessages().size();
    }

    public static void setLanguage(String language) {
        Support.language = language;
    }

    public static void setOrientation(int orientation) {
        Support.orientation = orientation;
    }

    /**
     * New info after a start goes to the desk with the device at once; later properties go with
     * the next login and ticket.
     */
    public static void setProperties(Properties properties) {
        DaikeBackgroundService.saveLoginData(properties.values);
        if (isNewInfo) {
            isNewInfo = false;
            DeviceLoginTask.updateLoginRequest();
        }
    }

    public static void setTags(List<String> tags) {
        DaikeBackgroundService.setTags(tags);
    }

    /**
     * The conversation of the player's ticket, or the new ticket screen while there is none.
     */
    public static void startConversation(Activity activity) {
        boolean hasTicket = DaikeBackgroundService.getInstance().getCurrentTicketId() != null;
        activity.startActivity(new Intent(activity, hasTicket ? ChatActivity.class : NewTicketActivity.class));
    }

    public static void startConversationWithOrderAbnormity(Activity activity, Properties properties) {
        setProperties(properties);
        startConversation(activity);
    }

    public static void startFAQs(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }
}
