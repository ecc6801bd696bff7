/*
 * Central singleton that owns the device-login and chat workers, routes the static entry points
 * through handleRequest to them, and tracks network and foreground state. onCreate must run with a
 * non-null Context first: it builds both workers, starts each on a thread from the factory and
 * registers for lifecycle callbacks, and until then the worker fields are null. Login data is read
 * from Cache in the constructor, edited in place by the saveLoginData overloads and handed to the
 * login worker through savedLoginData.copy(). FAQ sync outcomes go to Observable observers and are
 * also kept in faqSyncResult for polling.
 */
package com.teldevo.support.service;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.teldevo.support.Support;
import com.teldevo.support.bean.LoginData;
import com.teldevo.support.core.LifecycleCallbacks;
import com.teldevo.support.database.MetricDbManager;
import com.teldevo.support.fs.Cache;
import com.teldevo.support.receiver.NetworkChangeReceiver;
import com.teldevo.support.service.task.Completable;
import com.teldevo.support.service.task.FAQSyncTask;
import com.teldevo.support.service.task.SendMetricsTask;
import com.teldevo.support.service.worker.AsyncJob;
import com.teldevo.support.service.worker.ChattingWorker;
import com.teldevo.support.service.worker.DeviceLoginWorker;
import com.teldevo.support.utils.AsyncUtils;
import com.teldevo.support.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class DaikeBackgroundService extends Observable implements LifecycleCallbacks.LifecycleListener {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DaikeBackgroundService sInstance;

    private static final String TAG = "DaiKe";

    private static final long RECONNECT_INTERVAL = 5_000L;

    public static final int ACTION_START = 1;

    public static final int ACTION_DEVICE_LOGIN = 2;

    public static final int ACTION_START_CHAT = 3;

    public static final int ACTION_STOP_CHAT = 4;

    public static final int ACTION_CONNECTIVITY_CHANGE = 5;

    /**
     * Registered only while the app is in the foreground; receiverRegistered records whether it
     * currently is, so register and unregister stay paired.
     */
    private NetworkChangeReceiver receiver = new NetworkChangeReceiver();

    private DeviceLoginWorker deviceLoginWorker;

    private ChattingWorker chattingWorker;

    /**
     * Last connectivity state seen; changeNetworkStatus compares against it so only real
     * transitions reach the workers.
     */
    private boolean networkAvailable = false;

    private boolean receiverRegistered = false;

    private ThreadFactory factory;

    /**
     * Null from the start of syncFaq until that sync reports, then the latest outcome.
     */
    private FaqSyncResult faqSyncResult;

    private final LoginData savedLoginData;

    private boolean isBackground;

    private boolean isChatActivityPresent;

    private List<String> tags;

    /**
     * Held weakly so the singleton does not keep the Context alive; once it is collected,
     * getContext returns null and the callers that need it skip their work.
     */
    private WeakReference<Context> mContextRef;

    /**
     * The outer check keeps later calls lock-free, and the second check inside the lock stops two
     * racing threads from each creating an instance.
     */
    public static DaikeBackgroundService getInstance() {
        if (sInstance == null) {
            synchronized (DaikeBackgroundService.class) {
                if (sInstance == null) {
                    sInstance = new DaikeBackgroundService();
                }
            }
        }

        return sInstance;
    }

    private DaikeBackgroundService() {
        factory = new ThreadFactory();
        Cache cache = Cache.getInstance();
        String userId = cache.get("user_id");
        String name = cache.get("name");
        String email = cache.get("email");

        JSONObject properties = null;

        try {
            properties = cache.getJSONObject("properties");
        } catch (JSONException e) {
            e.printStackTrace();
            cache.delete("properties");
        }
        savedLoginData = new LoginData(userId, name, email, properties);
        isBackground = false;
        isChatActivityPresent = false;
    }

    /**
     * A null context leaves both workers null. Connectivity is read once here and afterwards
     * changes only through connectivityChanged. The lifecycle listener is added last, so a
     * foreground callback already finds both workers.
     */
    public void onCreate(Context context) {
        if (context != null) {
            mContextRef = new WeakReference<>(context);
            networkAvailable = CommonUtils.getConnectivityStatus(context);
            deviceLoginWorker = new DeviceLoginWorker(context);
            chattingWorker = new ChattingWorker(context, networkAvailable);
            factory.newThread(deviceLoginWorker).start();
            factory.newThread(chattingWorker).start();
            LifecycleCallbacks.getInstance().addLifecycleListener(this);
        }
    }

    public static void start() {
        getInstance().handleRequest(ACTION_START, null);
    }

    public static boolean isLoggedIn() {
        return getInstance().deviceLoginWorker.isLoggedIn();
    }

    /**
     * Changes only the in-memory login data and, for a non-empty id, Support.userId; nothing is
     * written to Cache here, unlike the properties overload.
     */
    public static void saveLoginData(String userId, String name, String email) {
        getInstance().setLoginData(userId, name, email);
    }

    /**
     * Also persists: non-null properties are written to Cache and null removes the entry, so the
     * constructor will not reload stale values.
     */
    public static void saveLoginData(JSONObject properties) {
        getInstance().setLoginData(properties);
    }

    public static void startChatByIntent(String ticketId) {
        Bundle data = new Bundle();
        data.putString("ticket_id", ticketId);
        getInstance().handleRequest(ACTION_START_CHAT, data);
    }

    public static void stopChatByIntent() {
        getInstance().handleRequest(ACTION_STOP_CHAT, null);
    }

    public FaqSyncResult getFaqSyncResult() {
        return faqSyncResult;
    }

    /**
     * The old result is cleared first, so getFaqSyncResult returns null while a sync runs. When
     * faq_need_update is set, FAQSyncTask runs synchronously inside a background job and its
     * listener publishes the outcome; otherwise success is reported at once on the caller's
     * thread. Observers are called on whichever thread finishes.
     */
    public void syncFaq() {
        faqSyncResult = null;

        if (Cache.getInstance().getBoolean("faq_need_update")) {
            AsyncUtils.executeAsync(new AsyncUtils.AsyncRunnable<Void, Void>() {
                @Override
                public Void onExecuting(Void... params) {
                    new FAQSyncTask(new Completable.OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            faqSyncResult = new FaqSyncResult();
                            faqSyncResult.success = result;
                            // Without setChanged, Observable skips the notification.
                            setChanged();
                            notifyObservers(faqSyncResult);
                        }

                        @Override
                        public void onException(Exception e) {
                            faqSyncResult = new FaqSyncResult();
                            faqSyncResult.success = false;
                            faqSyncResult.exception = e;
                            setChanged();
                            notifyObservers(faqSyncResult);
                        }

                        @Override
                        public void onCleanup() {

                        }
                    }).run();
                    return null;
                }
            });
        } else {
            faqSyncResult = new FaqSyncResult();
            faqSyncResult.success = true;
            setChanged();
            notifyObservers(faqSyncResult);
        }
    }

    public static void connectivityChanged() {
        getInstance().handleRequest(ACTION_CONNECTIVITY_CHANGE, null);
    }

    /**
     * A null or empty list is ignored, so earlier tags are kept rather than cleared; the list is
     * stored by reference.
     */
    public static void setTags(List<String> tags) {
        if (tags != null && tags.size() > 0) {
            getInstance().tags = tags;
        }
    }

    private Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }

    private void startLogin() {
        Bundle data = new Bundle();
        data.putParcelable("data", savedLoginData);
        handleRequest(2, data);
    }

    private void setLoginData(String userId, String name, String email) {
        savedLoginData.setUserId(userId);
        savedLoginData.setName(name);
        savedLoginData.setEmail(email);

        if (!TextUtils.isEmpty(userId)) {
            Support.userId = userId;
        }
    }

    private void setLoginData(JSONObject properties) {
        savedLoginData.setProperties(properties);

        if (properties != null) {
            Cache.getInstance().putJson("properties", properties);
        } else {
            Cache.getInstance().delete("properties");
        }
    }

    /**
     * Runs synchronously on the caller's thread; ACTION_START and unknown values do nothing.
     */
    private void handleRequest(int action, Bundle data) {
        switch (action) {
            case ACTION_START:
                break;

            case ACTION_DEVICE_LOGIN:
                startDeviceLoginTask();
                break;

            case ACTION_START_CHAT:
                String ticketId = null;

                if (data != null && data.containsKey("ticket_id")) {
                    ticketId = data.getString("ticket_id");
                }

                startChatTask(ticketId);
                break;

            case ACTION_STOP_CHAT:
                if (chattingWorker != null) {
                    chattingWorker.stop();
                }

                break;

            case ACTION_CONNECTIVITY_CHANGE:
                changeNetworkStatus();
                break;
        }
    }

    /**
     * Acts only on a real change. Going online while logged out and in the foreground queues a
     * login; every change is forwarded to the chat worker. With no Context it returns early and
     * networkAvailable stays as it was.
     */
    private void changeNetworkStatus() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean available = CommonUtils.getConnectivityStatus(context);

        if (available == networkAvailable) {
            return;
        }

        networkAvailable = available;

        // No login is tried on losing the network or while backgrounded; onForeground repeats this
        // check.
        if (deviceLoginWorker != null && !deviceLoginWorker.isLoggedIn()
                && networkAvailable && !isBackground) {
            startLogin();
        }

        if (chattingWorker != null) {
            chattingWorker.setNetworkAvailable(networkAvailable);
        }
    }

    private void startChatTask(String ticketId) {
        chattingWorker.start(ticketId);
    }

    private void startDeviceLoginTask() {
        deviceLoginWorker.offer(savedLoginData.copy(), 0L);
    }

    /**
     * These delegates assume onCreate has already created chattingWorker.
     */
    public void sendText(String content) {
        chattingWorker.sendText(content);
    }

    public void resendText(long timestamp) {
        chattingWorker.resendText(timestamp);
    }

    public void deleteText(long timestamp) {
        chattingWorker.deleteText(timestamp);
    }

    public String getCurrentTicketId() {
        return chattingWorker.getCurrentTicketId();
    }

    public String getCachedTicketId() {
        return chattingWorker.getCachedTicketId();
    }

    public void confirmTicketSolved() {
        chattingWorker.confirmClosedStatus();
    }

    public void reopenTicket() {
        chattingWorker.cancelClosedStatus();
    }

    /**
     * Connected only when both the last known network state and the worker agree.
     */
    public boolean isChatServerConnected() {
        return networkAvailable && chattingWorker.available();
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * Returns null rather than an empty list, and otherwise a copy, so callers cannot change the
     * stored tags.
     */
    public List<String> getTags() {
        if (tags == null || tags.isEmpty()) {
            return null;
        }

        return new ArrayList<>(tags);
    }

    /**
     * synchronized with onBackground so the receiver flag and register/unregister calls do not
     * interleave.
     */
    @Override
    public synchronized void onForeground() {
        isBackground = false;

        try {
            JSONObject metricJson = new JSONObject();
            metricJson.put("name", "app.started");
            MetricDbManager.getInstance().putMetric(metricJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!receiverRegistered) {
            Context context = getContext();
            if (context != null) {
                // Set only when a Context exists, so a lost Context leaves the flag false and the
                // next foreground call tries again.
                receiverRegistered = true;
                context.registerReceiver(
                        receiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }

        if (deviceLoginWorker != null && !deviceLoginWorker.isLoggedIn()
                && networkAvailable && !isBackground) {
            startLogin();
        }

        if (chattingWorker != null) {
            chattingWorker.setBackground(false);
        }
    }

    @Override
    public synchronized void onBackground() {
        // Pending metrics are sent only if the network was last seen available; after
        // unregistering, this receiver gets no connectivity broadcasts until the next foreground.
        isBackground = true;

        if (networkAvailable) {
            AsyncJob.build(new SendMetricsTask()).perform();
        }

        if (receiverRegistered) {
            Context context = getContext();
            if (context != null) {
                receiverRegistered = false;
                context.unregisterReceiver(receiver);
            }
        }

        if (chattingWorker != null) {
            chattingWorker.setBackground(true);
        }
    }

    public boolean isChatActivityPresent() {
        return isChatActivityPresent;
    }

    public void setChatActivityPresent(boolean chatActivityPresent) {
        isChatActivityPresent = chatActivityPresent;

        if (chattingWorker != null) {
            // The same value becomes the chat worker's mark-new-messages-as-read setting.
            chattingWorker.setShouldMarkNewMessagesAsRead(chatActivityPresent);
        }
    }

    /**
     * exception is set only when the task threw; a false result or the no-update path leaves it
     * null.
     */
    public static class FaqSyncResult {
        public boolean success;

        public Exception exception;
    }
}
