/*
 * Connects the SDK's customer-service interface to the Support library. initService configures
 * Support and logs in; after that, the show methods open conversations or FAQs with properties and
 * tags built from the device, the current user, game extras and pending transactions. A
 * ReentrantLock with a Condition guards the ready flag, so the background thread in
 * fetchNotificationCount can wait until initialization finishes before reading the unread count.
 * Unread counts are delivered to the listener on the main thread, whether fetched when the
 * listener is set or pushed through onUnreadMessagesUpdate. The show methods do nothing until
 * ready is set, and releaseService clears it again.
 */
package com.galnotra.sdk.base.customerservice.daike;

import com.galnotra.sdk.logalihelper.utils.Info;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teldevo.support.Support;
import com.galnotra.sdk.AbstractLilithSDK;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DaikeCustomerService extends CustomerServiceProxy implements Support.NewMessageListener{
    public static final String TAG = "DaikeCustomerService";
    /**
     * Tags and properties that are passed to Support together before a conversation or FAQ screen
     * opens.
     */
    public static class ConversationParams {
        public List<String> tags;
        public Support.Properties properties;
    }

    /**
     * Written under the lock in initService and read both with and without it. While it is false,
     * the show methods return without doing anything.
     */
    public boolean ready = false;

    public final Lock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public CustomerServiceInterface.CustomerServiceListener listener;

    /**
     * A null or empty bundle still yields the device, user and transaction data.
     */
    private ConversationParams buildConversationParams(Bundle bundleExtra) {
        Support.Properties properties = new Support.Properties();

        // android id
        AbstractLilithSDK instance = getLilithSDK();
        if (instance != null) {
            properties.put("android id", Info.getAndroidId(instance.getApplication()));
        }

        // system time
        final String systemTimeStr = Info.getTimezoneName();
        if(!TextUtils.isEmpty(systemTimeStr)) {
            properties.put("system time",systemTimeStr);
        }

        // SDK ID
        User user = LilithSDK.getInstance().queryCurrentUser();
        // The user UID property is added only when a current user exists.
        if(user != null) {
            properties.put("lilith ID", user.getAppUid());
        }

        List<String> tags = new ArrayList<String>();

        //game info
        if (null != bundleExtra && !bundleExtra.isEmpty()) {
            for (String key : bundleExtra.keySet()) {
                // The tags entry goes into the tag list instead of the properties, and it is read
                // as a string ArrayList.
                if ("tags".equals(key)) {
                    List<String> tagsList = bundleExtra.getStringArrayList(key);
                    if (tagsList != null && !tagsList.isEmpty()) {
                        tags.addAll(tagsList);
                    }
                    continue;
                }
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object valueObj = bundleExtra.get(key);
                // Only String, Integer and Float values become properties; values such as Long or
                // Boolean are dropped.
                if (valueObj instanceof String) {
                    properties.put(key, (String) valueObj);
                } else if (valueObj instanceof Integer) {
                    properties.put(key, ((Integer) valueObj).intValue());
                } else if (valueObj instanceof Float) {
                    properties.put(key, ((Float) valueObj).floatValue());
                }
            }
        }

        List<String> allUnhandledTransaction = LilithSDK.getInstance().getUnHandledTransactions();
        if (allUnhandledTransaction != null && !allUnhandledTransaction.isEmpty()) {
            // Pending transactions add the tag "transaction" and a comma-joined id list; for
            // example, ids a, b and c give "a,b,c" with no trailing comma.
            tags.add("transaction");
            StringBuilder transactions = new StringBuilder();
            for (int i = 0; i < allUnhandledTransaction.size(); i++) {
                transactions.append(allUnhandledTransaction.get(i));
                if (i < allUnhandledTransaction.size() - 1) {
                    transactions.append(",");
                }
            }
            properties.put("transaction id", transactions.toString());
        }

        ConversationParams params = new ConversationParams();
        params.properties = properties;
        params.tags = tags;

        return params;
    }

    @Override
    public void initService(Context context) {
        // Cleared first so the service reads as not ready during re-initialization. Every early
        // return below leaves it false.
        ready = false;
        AbstractLilithSDK instance = getLilithSDK();
        if (instance == null) {
            return;
        }

        String tk = AppUtils.getConfigValue(context, "lilith_sdk_daike_token", null);

        String secretKey = AppUtils.getConfigValue(context, "lilith_sdk_daike_secret", null);
        String appId = AppUtils.getConfigValue(context, "lilith_sdk_daike_app_id", null);
        String appUid = AppUtils.getAppId(context);
        try {
            // A UID of 0 leaves Support.appUid empty. Otherwise the app id is joined to the UID,
            // so app 1001 with UID 42 gives "1001_42". Any exception, such as a null current user,
            // also falls back to empty.
            if (LilithSDK.getInstance().queryCurrentUser().getAppUid() == 0) {
                Support.appUid = "";
            } else {
                Support.appUid = appUid + "_" + LilithSDK.getInstance().queryCurrentUser().getAppUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Support.appUid = "";
        }
        // On an emulator with no user, setup stops here and ready stays false. The show methods
        // stay disabled, and a waiting fetch thread is not signalled.
        if (DeviceUtils.isEmulator() && TextUtils.isEmpty(Support.appUid)) {
            return;
        }
        Support.isNewInfo = true;
        Support.initialize(instance.getApplication(), tk, secretKey, appId);
        //设置发送反馈邮箱
        Support.setEmailAddr(AppUtils.getConfigValue(context, "lilith_sdk_daike_email_enable", true),
                AppUtils.getConfigValue(context, "lilith_sdk_daike_email_addr", ""));

        Support.login(DeviceUtils.getEmulatorCompatUniqueId(instance.getApplication()), null, null);
        Support.registerNewMessageCallback(this);
        // ready is set and waiters are woken while holding the lock, so a fetch thread that checks
        // the flag inside the lock cannot miss the signal.
        lock.lock();
        try {
            ready = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
        // Token and secret are masked so they never reach the trace log
        LLog.reportTraceLog("daike_on_create", "", "daikeTK=" + (TextUtils.isEmpty(tk) ? "" : "***")
                + ",daike_SK=" + (TextUtils.isEmpty(secretKey) ? "" : "***") + ",daike_Appid=" + appId);
    }

    @Override
    public void releaseService() {
        // Only clears the flag; initService must run again before the show methods work.
        ready = false;
    }

    @Override
    public int getUnreadMsgCount() {
        return Support.getUnreadMessageCount();
    }

    @Override
    public void saveExtraInfo(Bundle bundle) {
        // This bundle is later reused by showConversationWithOrderAbnormity, which takes no bundle
        // argument.
        gameInfoBundle = bundle;
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
        // Each call starts a new thread that delivers the current unread count to this listener.
        this.listener = listener;
        fetchNotificationCount();
    }

    private void fetchNotificationCount() {
        new Thread() {
            @Override
            public void run() {
                // The unlocked check skips locking once ready is set, and the recheck inside the
                // lock avoids waiting for a signal that was already sent. If interrupted, the
                // thread goes on and reads the count even when not ready.
                if (!ready) {
                    lock.lock();
                    try {
                        if (!ready) {
                            condition.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                }
                final int count = Support.getUnreadMessageCount();
                LLog.d(TAG, "getNotificationCount: init notification count = " + count);
                // listener is read when the post runs, so if it was replaced in the meantime, the
                // new listener receives the count.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReceiveNotification(count);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void setLocale(Locale locale) {
        // Language and country are joined with an underscore, so English in the US gives "en_US";
        // with no country only "en" is set. A null locale changes nothing.
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                language += "_" + country;
                Support.setLanguage(language);
            } else {
                Support.setLanguage(language);
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        Support.setOrientation(orientation);
    }

    @Override
    public void showConversation(Activity activity, Bundle bundleExtra) {
        if (!ready) {
            return;
        }
        // Stored so that a later order-abnormity conversation reuses these extras.
        gameInfoBundle = bundleExtra;
        ConversationParams params = buildConversationParams(bundleExtra);
        Support.setProperties(params.properties);
        Support.setTags(params.tags);
        Support.startConversation(activity);
    }

    @Override
    public void showFAQs(Activity activity, Bundle bundleExtra) {
        if (!ready) {
            return;
        }
        gameInfoBundle = bundleExtra;
        ConversationParams params = buildConversationParams(bundleExtra);
        Support.setProperties(params.properties);
        Support.setTags(params.tags);
        Support.startFAQs(activity);
    }

    @Override
    public void showRate(Activity activity, String orderId, CustomerServiceInterface.RateActionListener listener) {
    }

    @Override
    public void onUnreadMessagesUpdate(List<Support.Message> list) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The count is the size of the pushed list, or 0 when the list is null.
                        listener.onReceiveNotification(list == null ? 0 : list.size());
                    }
                }
            });
        }
    }

    @Override
    public void showConversationWithOrderAbnormity(Activity activity) {
        if (!ready) {
            return;
        }
        // Uses the last bundle given to saveExtraInfo or a show method. A null bundle still yields
        // device and user data.
        ConversationParams params = buildConversationParams(gameInfoBundle);
        Support.setProperties(params.properties);
        Support.setTags(params.tags);
        Support.startConversationWithOrderAbnormity(activity, params.properties);
    }
}
