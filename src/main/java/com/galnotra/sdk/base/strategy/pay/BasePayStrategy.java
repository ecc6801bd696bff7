/*
 * Base class for payment strategies. Two factory methods build a concrete subclass by reflection,
 * using its (Activity, PayType, PayCallback) constructor. pay() builds the request parameters from
 * the pay type, the init context and the configured notify_url, stores them as payInfo and passes
 * them to the subclass's doPay. The subclass later reports the outcome through notifyResult, which
 * posts it to the listener on the main thread. Call setInitInfo before pay(), or the context entry
 * is left out and doPay receives a null initInfo.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.BaseStrategy;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayCallback, PayType> {

    public static final int ITEM_TYPE_INAPP = 1;
    public static final int ITEM_TYPE_SUBS = 2;

    public static final String TAG = "BasePayStrategy";

    /**
     * Starts as the in-app item type. setItemType changes it, but nothing in this class reads it.
     */
    public int itemType = ITEM_TYPE_INAPP;

    public Map<String, String> initInfo;
    public Map<String, String> payInfo;

    public BasePayStrategy(Activity activity, PayType type, PayCallback callback) {
        super(activity, type, callback);
    }

    /**
     * 生成对应的 strategy 实例
     */
    public static BasePayStrategy createStrategy(Activity activity,
            PayType payType, Class<? extends BasePayStrategy> strategyClass, PayCallback callback) {
        if (strategyClass == null) {
            return null;
        }

        try {
            // The subclass must declare a constructor with exactly these three parameter types, or
            // getDeclaredConstructor throws and null is returned.
            Constructor<? extends BasePayStrategy> cons = strategyClass
                    .getDeclaredConstructor(Activity.class, PayType.class, PayCallback.class);
            // This allows a non-public constructor to be called as well.
            cons.setAccessible(true);
            return cons.newInstance(activity, payType, callback);

        } catch (Exception e) {
            // Any reflection failure, or an exception thrown by the constructor, is only logged,
            // so callers must handle a null result.
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    public static BasePayStrategy createStrategy(Activity activity,
            PayType payType, String strategyClazz, PayCallback strategyCallback) {
        if (TextUtils.isEmpty(strategyClazz)) {
            return null;
        }

        try {
            Class<?> clazz = Class.forName(strategyClazz);
            // The subclass check is what makes the unchecked cast below sound.
            if (clazz != null && BasePayStrategy.class.isAssignableFrom(clazz)) {
                @SuppressWarnings("unchecked")
                Class<? extends BasePayStrategy> cz = (Class<? extends BasePayStrategy>) clazz;

                return createStrategy(activity, payType, cz, strategyCallback);
            }
            // This exception is caught straight away by the catch below, like a
            // ClassNotFoundException from forName, so the caller just gets null.
            throw new LilithSDKException(strategyClazz + " is not a subclass of BasePayStrategy..");

        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    public abstract View buildPayView();

    public abstract void doPay(Map<String, String> payParams, Map<String, String> initParams);

    public Map<String, String> getInitInfo() {
        return initInfo;
    }

    public Map<String, String> getPayInfo() {
        return payInfo;
    }

    /**
     * 获取支付界面
     */
    public final View createPayButton() {
        return buildPayView();
    }

    /**
     * 用户确认支付
     */
    public final void pay() {
        Map<String, String> payParams = new HashMap<String, String>();
        // The numeric code from PayType becomes a decimal string, for example 101 gives "101". A
        // null type gives "-1".
        payParams.put("pay_type", (type != null ? type.getPayType() : -1) + "");
        // The context is copied only when initInfo was set and contains that key.
        if (initInfo != null && initInfo.containsKey("context")) {
            payParams.put("context", initInfo.get("context"));
        }

        // 应用服务器回调地址
        UserManager userSession = (UserManager) SdkContext.getInstance().getManager(0);
        String notifyUrl = userSession.getString("notify_url");
        // notify_url is added only when the user manager holds a non-empty value.
        if (!TextUtils.isEmpty(notifyUrl)) {
            payParams.put("notify_url", notifyUrl);
        }

        // payInfo is assigned before doPay, so getPayInfo returns the same map the subclass
        // receives.
        payInfo = payParams;
        doPay(payParams, initInfo);
    }

    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        this.initInfo = initInfo;
        return this;
    }

    public final void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void notifyResult(final boolean success, final int errorCode,
            final Map<String, String> payParams) {
        // Callbacks always run on the UI thread, even when the result comes from a worker thread,
        // as it does in AliPayStrategy.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (success) {
            // Without a listener the result is dropped. The two branches differ only in which
            // callback method they post.
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(errorCode, payParams, BasePayStrategy.this);
                }
            });
        } else {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(errorCode, payParams, BasePayStrategy.this);
                }
            });
        }
    }

    /**
     * 支付回调
     */
    public interface PayCallback {

        /**
         * 支付成功回调
         */
        void onSuccess(int errorCode, Map<String, String> payParams, BasePayStrategy strategy);

        /**
         * 支付失败
         *
         * @param errorCode : 错误码
         */
        void onFailure(int errorCode, Map<String, String> payParams, BasePayStrategy strategy);

    }
}
