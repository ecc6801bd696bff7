/*
 * Declares what a customer service platform offers the game; CustomerServiceProxy implements it as
 * the base of the platforms.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Customer service as the game sees it: conversations, FAQs, rating and unread messages.
 */
public interface CustomerServiceInterface {

    interface CustomerServiceListener {
        /**
         * Called with the number of unread messages.
         */
        void onReceiveNotification(int unreadCount);
    }

    /**
     * Declares no methods, so it only types the listener passed to showRate.
     */
    interface RateActionListener {
    }

    void showConversation(Activity activity, Bundle extraInfo);

    void showConversationWithOrderAbnormity(Activity activity);

    void showFAQs(Activity activity, Bundle extra);

    void showRate(Activity activity, String mailAddress, RateActionListener listener);

    void setCustomerServiceListener(CustomerServiceListener listener);

    void saveExtraInfo(Bundle userInfo);

    int getUnreadMsgCount();
}
