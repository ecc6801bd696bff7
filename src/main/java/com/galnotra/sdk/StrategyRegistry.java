/*
 * Maps login and pay types to strategy classes and builds strategy instances from them, gated by
 * flags in the SDK's readable config Bundle. Classes are registered directly or by class name and
 * stored in two static maps shared by the whole process. The create methods look them up and hand
 * the class to the matching base type's createStrategy. Enablement is checked when registering by
 * name and again at creation, so a type switched off in the config yields null even if a class was
 * registered for it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

public class StrategyRegistry {

    /**
     * Keys are type constants and values are raw classes, so each reader checks assignability
     * before use; each type holds one class, and a later registration replaces the earlier one.
     */
    public static final Map<LoginType, Class> loginStrategies = new HashMap<LoginType, Class>();
    public static final Map<PayType, Class> payStrategies = new HashMap<PayType, Class>();

    /**
     * Returns null when the activity or type is null, the type is disabled, nothing is registered
     * for it, or the stored class is not a BaseLoginStrategy; otherwise
     * BaseLoginStrategy.createStrategy builds the instance.
     */
    public static final BaseLoginStrategy createLoginStrategy(Activity activity,
                                                              LoginType loginType, BaseLoginStrategy.LoginListener loginListener) {
        if (activity == null || loginType == null) {
            return null;
        }

        if (!isLoginTypeEnabled(loginType)) {
            return null;
        }

        Class providerClass = loginStrategies.get(loginType);
        if (providerClass == null) {
            return null;
        }

        if (BaseLoginStrategy.class.isAssignableFrom(providerClass)) {
            return BaseLoginStrategy.createStrategy(activity, loginType, providerClass, loginListener);
        }

        return null;
    }


    /**
     * Applies the same null-returning checks as createLoginStrategy, using the pay map and
     * BasePayStrategy.
     */
    public static final BasePayStrategy createPayStrategy(Activity activityRef, PayType payType,
                                                          BasePayStrategy.PayCallback payCallback) {
        if (activityRef == null || payType == null) {
            return null;
        }
        if (!isPayTypeEnabled(payType)) {
            return null;
        }
        Class pClass = payStrategies.get(payType);
        if (pClass == null) {
            return null;
        }

        if (BasePayStrategy.class.isAssignableFrom(pClass)) {
            return BasePayStrategy.createStrategy(activityRef, payType, pClass, payCallback);
        }
        return null;

    }


    /**
     * Unlike registerLoginStrategyByName, this does not consult the config, so a class can be
     * registered for a disabled type and still be refused at creation.
     */
    public static final void registerLoginStrategy(LoginType loginType, Class<? extends BaseLoginStrategy> loginStrategyProvider) {
        if (loginType == null || loginStrategyProvider == null) {
            return;
        }
        if (BaseLoginStrategy.class.isAssignableFrom(loginStrategyProvider)) {
            loginStrategies.put(loginType, loginStrategyProvider);
        }
    }

    public static final void registerLoginStrategyByName(LoginType loginType, String loginStrategyProviderName) {
        if (loginType == null || !isLoginTypeEnabled(loginType)) {
            return;
        }

        try {
            // An unknown name prints the stack trace and registers nothing; registerLoginStrategy
            // silently ignores a found class that is not a BaseLoginStrategy.
            Class loginStrategyProvider = Class.forName(loginStrategyProviderName);
            registerLoginStrategy(loginType, loginStrategyProvider);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final void unregisterLoginStrategy(LoginType loginType) {
        if (loginType == null) {
            return;
        }
        // Removing a type that has no entry does nothing.
        loginStrategies.remove(loginType);
    }


    /**
     * Mirrors registerLoginStrategy for the pay map.
     */
    public static final void registerPayStrategy(PayType payType, Class<? extends BasePayStrategy> providerClass) {
        if (payType == null || providerClass == null) {
            return;
        }
        if (BasePayStrategy.class.isAssignableFrom(providerClass)) {
            payStrategies.put(payType, providerClass);
        }
    }

    public static final void registerPayStrategyByName(PayType payType, String providerClassName) {
        if (payType == null || !isPayTypeEnabled(payType)) {
            return;
        }
        try {
            Class payStrategyProvider = Class.forName(providerClassName);
            registerPayStrategy(payType, payStrategyProvider);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final void unregisterPayStrategy(PayType payType) {
        if (payType == null) {
            return;
        }
        payStrategies.remove(payType);
    }


    /**
     * Callers here check the type for null first, because switching on a null enum throws
     * NullPointerException. A flag missing from the Bundle counts as false, and several types also
     * need id keys: with the wechat login switch true but no app id key, the result is false.
     */
    public static boolean isLoginTypeEnabled(LoginType type) {
        Bundle config = SdkContext.getInstance().getReadableConfig();
        String switcher;
        switch (type) {
            case TYPE_FACEBOOK_LOGIN:
                // Facebook login also needs API level 15 (ICE_CREAM_SANDWICH_MR1) or higher.
                return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                        config.getBoolean("lilith_sdk_switcher_login_fb", false) &&
                        config.containsKey("lilith_sdk_facebook_app_id");
            case TYPE_TWITTER_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_line", false) &&
                        config.containsKey("com.twitter.sdk.android.CONSUMER_KEY") &&
                        config.containsKey("com.twitter.sdk.android.CONSUMER_SECRET");
            case TYPE_WECHAT_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_wechat", false) &&
                        config.containsKey("lilith_sdk_wechat_app_id");
            case TYPE_LINE_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_line", false) &&
                        config.containsKey("lilith_sdk_line_channel_id");
            case TYPE_GOOGLE_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_google", false) &&
                        config.containsKey("com.google.android.gms.version") &&
                        config.containsKey("lilith_sdk_google_server_client_id");
            case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_google_plus", false) &&
                        (config.containsKey("com.google.android.gms.version"));
            case TYPE_QQ_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_qq", false) &&
                        config.containsKey("lilith_sdk_qq_app_id");
            case TYPE_WEIBO_LOGIN:
                return config.getBoolean("lilith_sdk_switcher_login_weibo", false) &&
                        config.containsKey("lilith_sdk_weibo_app_key") &&
                        config.containsKey("lilith_sdk_weibo_redirect_url");
            // These four types depend only on their switch flag.
            case TYPE_MOBILE_LOGIN:
                switcher = "lilith_sdk_switcher_login_mobile";
                return config.getBoolean(switcher, false);
            case TYPE_QUICK_LOGIN:
                switcher = "lilith_sdk_switcher_login_quick";
                return config.getBoolean(switcher, false);
            case TYPE_AUTO_LOGIN:
                switcher = "lilith_sdk_switcher_login_auto";
                return config.getBoolean(switcher, false);
            case TYPE_LILITH_LOGIN:
                switcher = "lilith_sdk_switcher_login_lilith";
                return config.getBoolean(switcher, false);
        }
        // Any login type without a case here is never enabled.
        return false;
    }

    /**
     * Follows the same scheme as isLoginTypeEnabled for pay types; WeChat pay needs the same app
     * id key as WeChat login.
     */
    public static boolean isPayTypeEnabled(PayType type) {
        Bundle config = SdkContext.getInstance().getReadableConfig();
        String switcher;
        switch (type) {
            case TYPE_WECHAT:
                return config.getBoolean("lilith_sdk_switcher_pay_wechat", false) &&
                        config.containsKey("lilith_sdk_wechat_app_id");
            case TYPE_ALI:
                switcher = "lilith_sdk_switcher_pay_ali";
                return config.getBoolean(switcher, false);
            // TYPE_ALI_ACL reads the same switch as TYPE_ALI, so one flag turns both on or off.
            case TYPE_ALI_ACL:
                switcher = "lilith_sdk_switcher_pay_ali";
                return config.getBoolean(switcher, false);
            case TYPE_UNION:
                switcher = "lilith_sdk_switcher_pay_union";
                return config.getBoolean(switcher, false);
            case TYPE_PLAY_PHONE:
                switcher = "lilith_sdk_switcher_pay_play_phone";
                return config.getBoolean(switcher, false);
            case TYPE_MY_CARD:
                switcher = "lilith_sdk_switcher_pay_my_card";
                return config.getBoolean(switcher, false);
            // TYPE_PAYSSION has no switch flag; having its API key in the config is enough.
            case TYPE_PAYSSION:
                return config.containsKey("lilith_sdk_payssion_api_key");
            case TYPE_GOOGLE:
                switcher = "lilith_sdk_switcher_pay_google";
                return config.getBoolean(switcher, false);
            case TYPE_PAYPAL:
                switcher = "lilith_sdk_switcher_pay_paypal";
                return config.getBoolean(switcher, false);
            case TYPE_HUAWEI_ABROAD:
                return config.getBoolean("lilith_sdk_switcher_pay_huawei_abroad", false) &&
                        config.containsKey("lilith_sdk_huawei_abroad_app_id");
            case TYPE_SAMSUNG:
                switcher = "lilith_sdk_switcher_pay_samsung";
                return config.getBoolean(switcher, false);
        }
        // Pay types with no case return false.
        return false;
    }

}
