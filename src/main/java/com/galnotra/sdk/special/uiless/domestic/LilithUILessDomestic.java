/*
 * Exposes the SDK's screen-less domestic entry points, each of which opens one dedicated activity
 * through an explicit Intent started from the caller's activity. Every start method except
 * startLogin returns at once on a null activity. Payment passes amount, name, description,
 * currency and an opaque context string as extras, and the five-argument overload supplies "CNY".
 * Login is delegated to the loginHelper listener. switchOrLinkAccount opens the bind screen and
 * then reports a trace log.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.ActivityListener;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginActivityListener;
import com.galnotra.sdk.UILessSdkApi;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.domestic.jni.UILessDomesticJniBridge;

/**
 * This class supports all UIless related features. All the features can be invoked via this class.
 */
public class LilithUILessDomestic extends LilithSDK implements UILessSdkApi {
    /**
     * Public and reassignable; startLogin hands its activity to whatever listener this holds.
     */
    public ActivityListener loginHelper = new LoginActivityListener();

    @Override
    public void initJniBridge() {
        // Sets a UILessDomesticJniBridge as JniBridge's instance, replacing any instance that was
        // set before.
        JniBridge.setInstance(new UILessDomesticJniBridge());
    }


    @Override
    public void startPhoneVerify(Activity activity) {
        // A null activity is ignored silently: nothing is started and no error is reported.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticPhoneVerifyActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 开启支付功能
     *
     * @param activity
     * @param value
     * @param name
     * @param desc
     */
    @Override
    public void startPay(Activity activity, int value, String name, String desc, String context) {
        // Delegates with "CNY" as the currency.
        startPay(activity,value,name,desc,context,"CNY");
    }

    /**
     * 开启支付功能
     *
     * @param activity
     * @param value
     * @param name
     * @param desc
     */
    @Override
    public void startPay(Activity activity, int value, String name, String desc, String context,String currency) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticPrePayActivity.class);
        // These extra keys must match what UILessDomesticPrePayActivity reads; value is put as an
        // int, so it is read back with getIntExtra.
        intent.putExtra("pay_value", value);
        intent.putExtra("pay_name", name);
        intent.putExtra("pay_desc", desc);
        intent.putExtra("pay_currency", currency);
        intent.putExtra("context", context);
        activity.startActivity(intent);
    }

    /**
     * 开启绑定功能
     *
     * @param activity
     */
    @Override
    public void startBindAccount(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticBindActivity.class);
        activity.startActivity(intent);
    }




    /**
     * 开启切换功能
     *
     * @param activity
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticSwitchActivity.class);
        // "from" = 2 marks this entry point; the auto-login screen passes 6 for its own redirects.
        intent.putExtra("from", 2);
        activity.startActivity(intent);

    }

    /**
     * 打开实名认证界面
     *
     * @param activity
     */
    @Override
    public void startIdCertification(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticIdentifyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开绑定手机号界面
     *
     * @param activity
     */
    public void startBindPhone(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticBindPhoneActivity.class);
        activity.startActivity(intent);
        // The trace log is reported only after the screen starts, so a null activity reports
        // nothing.
        LLog.reportTraceLog("phone_b", "bind", "");
    }

    /**
     * 解绑页面
     *
     * @param activity
     */
    public void unBindRn(Activity activity){
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticUnBindRnActivity.class);
        activity.startActivity(intent);
    }



    /**
     * 开启登录界面
     *
     * @param activity
     */
    @Override
    public void startLogin(Activity activity) {
        // No null check here; the activity goes to loginHelper as is.
        loginHelper.onActivity(activity);
    }

    /**
     * 切换/关联账号入口
     * @param activity
     */
    @Override
    public void switchOrLinkAccount(Activity activity) {
        if (activity == null){
            return;
        }
        // Opens the bind screen, not the switch screen; the trace log follows the start.
        startBindAccount(activity);
        LLog.reportTraceLog("account_or_linkswitch", "switch", "");
    }
}
