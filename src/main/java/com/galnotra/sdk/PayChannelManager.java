package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.common.constant.PayType;

/**
 * Remembers the pay channel of the last successful payment, so that the pay screen shows every
 * channel at once when that channel is one of the folded ones (WeChat).
 */
public class PayChannelManager {
    public static final String PREFS_NAME = "lilith_sdk_pay_channel";
    public static final String KEY_LAST_PAY_TYPE = "last_pay_type";

    public static volatile PayChannelManager instance;

    public static PayChannelManager getInstance() {
        if (instance == null) {
            synchronized (PayChannelManager.class) {
                if (instance == null) {
                    instance = new PayChannelManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return SdkContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setLastPayType(PayType payType) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || payType == null) {
            return;
        }
        preferences.edit().putInt(KEY_LAST_PAY_TYPE, payType.getPayType()).apply();
    }

    public boolean shouldShowAllChannels() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return false;
        }
        return preferences.getInt(KEY_LAST_PAY_TYPE, PayType.TYPE_NONE.getPayType()) == PayType.TYPE_WECHAT.getPayType();
    }
}
