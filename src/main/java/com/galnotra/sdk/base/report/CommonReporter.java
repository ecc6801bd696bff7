/*
 * Sends every SDK report to two logging sinks, AliLogerManager and LogManager. Each typed event
 * (init, version, login, download, pay, error) asks AliLogerManager to build the entry, uploads it
 * with upLoadLogInfo, and then records the same event through LogManager, in that order. The
 * generic report method turns up to five numbered event values into an argument list and hands it
 * to both sinks. Revenue reports and the lifecycle hooks do nothing here.
 */
package com.galnotra.sdk.base.report;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.logalihelper.AliLogerManager;
import com.galnotra.sdk.logger.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inner reporter.
 */
public class CommonReporter extends Reporter {

    @Override
    public void onCreateInSdk() {
        // do nothing
    }

    @Override
    public void onCreateInMain() {
        // do nothing
    }

    @Override
    public void report(String action, String ts, Map<String, String> otherParams) {
        // An empty or null action is dropped before either sink sees it.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Values are added in the fixed order event_value1 to event_value5, and missing keys are
        // skipped rather than padded. With only keys 1 and 3 present, the list has two entries and
        // value 3 sits at index 1. A key that is present with a null value adds null. otherParams
        // must not be null, because containsKey is called on it directly.
        List<String> args = new ArrayList<>();
        if (otherParams.containsKey("event_value1")) {
            args.add(otherParams.get("event_value1"));
        }
        if (otherParams.containsKey("event_value2")) {
            String param = otherParams.get("event_value2");
            args.add(param);
        }
        if (otherParams.containsKey("event_value3")) {
            args.add(otherParams.get("event_value3"));
        }
        if (otherParams.containsKey("event_value4")) {
            args.add(otherParams.get("event_value4"));
        }
        if (otherParams.containsKey("event_value5")) {
            args.add(otherParams.get("event_value5"));
        }

        // The flag is true only when ts is exactly "immediate". Any other value, including null,
        // gives false, because equals is called on the literal.
        LogManager.getInstance().report(action, args, "immediate".equals(ts));
        /*阿里云和自己的Log信息都存*/
        Context context = LilithSDK.getInstance().getApplication().getApplicationContext();
        // The same action and argument list also go to the Aliyun sink, using the application
        // context.
        AliLogerManager alsLoger = AliLogerManager.getInstance();
        alsLoger.cpReportEvents(context,action,args);
    }

    @Override
    public void reportWithRevenue(String action, String ts, String currency, double revenue, Map<String, String> otherParams) {
        // do nothing
    }

    @Override
    public void reportInit() {
        // The AliLogerManager call returns the object on which upLoadLogInfo is called. That
        // upload happens before LogManager records the event.
        AliLogerManager.getInstance().reportInit().upLoadLogInfo();
        LogManager.getInstance().reportInit();
    }

    @Override
    public void reportGetVersion() {
        AliLogerManager.getInstance().reportGetVersion().upLoadLogInfo();
        LogManager.getInstance().reportGetVersion();
    }

    @Override
    public void reportBeginLogin(int i, String command) {
        AliLogerManager.getInstance().reportBeginLogin(i,command).upLoadLogInfo();
        LogManager.getInstance().reportBeginLogin(i, command);
    }

    @Override
    public void reportEndLogin(int i, String UserID, String errorMessage, boolean isCancel) {
        // errorMessage reaches neither sink here, while reportDownload passes its errorMessage to
        // both.
        AliLogerManager.getInstance().reportEndLogin(i, UserID, isCancel).upLoadLogInfo();
        LogManager.getInstance().reportEndLogin(i, UserID, isCancel);
    }

    @Override
    public void reportDownload(String UserID, int version, String sdkUrl, String errorMessage, boolean isCancel) {
        AliLogerManager.getInstance().reportDownload(UserID, version, sdkUrl, errorMessage, isCancel).upLoadLogInfo();
        LogManager.getInstance().reportDownload(UserID, version, sdkUrl, errorMessage, isCancel);
    }

    @Override
    public void reportPrePay() {
        AliLogerManager.getInstance().reportPrePay().upLoadLogInfo();
        LogManager.getInstance().reportPrePay();
    }

    @Override
    public void reportPaySuccess() {
        AliLogerManager.getInstance().reportPaySuccess().upLoadLogInfo();
        LogManager.getInstance().reportPaySuccess();
    }

    @Override
    public void reportPayFailed() {
        AliLogerManager.getInstance().reportPayFailed().upLoadLogInfo();
        LogManager.getInstance().reportPayFailed();
    }

    @Override
    public void reportErrorLog(String errorMessage) {
        AliLogerManager.getInstance().reportErrorLog(errorMessage).upLoadLogInfo();
        LogManager.getInstance().reportErrorLog(errorMessage);
    }

    @Override
    public void onDestroyInSdk() {

    }
}
