/*
 * Base for analytics reporters that run in both the SDK process and the main app process. Each
 * final entry point checks LilithSDK's process flags and forwards only in the matching process to
 * an overridable hook. The hooks do nothing by default, so a subclass overrides just the ones it
 * needs. toEventMap turns positional string values into event_value1 to event_value5 parameters,
 * and setOwner records the ReporterCenter the reporter belongs to.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计事件的基类
 */
public abstract class Reporter implements Lifecycle {

  public static final String EVENT_NAME = "new_event_name";

  public static final String EVENT_VALUE1 = "event_value1";

  public static final String EVENT_VALUE2 = "event_value2";

  public static final String EVENT_VALUE3 = "event_value3";

  public static final String EVENT_VALUE4 = "event_value4";

  public static final String EVENT_VALUE5 = "event_value5";

  public ReporterCenter owner;

  public final ReporterCenter getOwner() {
    return owner;
  }

  /**
   * Maps values by position, from index 0 to event_value1 up to index 4 to event_value5, skipping
   * null or empty entries. It returns at index 5, so any later values are dropped. For {"a", "",
   * "c"} the result is {event_value1=a, event_value3=c}, and a null or empty array gives an empty
   * map. LinkedHashMap keeps the keys in index order.
   */
  public Map<String, String> toEventMap(String[] values) {
    Map<String, String> params = new LinkedHashMap<>();
    if (values != null && values.length > 0) {
      for (int i = 0; i < values.length; i++) {
        String s = values[i];
        switch (i) {
          case 0:
            if (!TextUtils.isEmpty(s)) {
              params.put(EVENT_VALUE1, s);
            }

            break;
          case 1:
            if (!TextUtils.isEmpty(s)) {
              params.put(EVENT_VALUE2, s);
            }

            break;
          case 2:
            if (!TextUtils.isEmpty(s)) {
              params.put(EVENT_VALUE3, s);
            }

            break;
          case 3:
            if (!TextUtils.isEmpty(s)) {
              params.put(EVENT_VALUE4, s);
            }

            break;
          case 4:
            if (!TextUtils.isEmpty(s)) {
              params.put(EVENT_VALUE5, s);
            }

            break;
          default:
            return params;
        }
      }
    }

    return params;
  }

  public void reportPause(Bundle extras) {
  }

  public void reportResume(Bundle extras) {
  }

  /**
   * 启动app，sdk进程初始化的时候执行的方法
   */
  public abstract void onCreateInSdk();

  /**
   * 启动sdk，主进程初始化的时候执行的方法
   */
  public abstract void onCreateInMain();

  public void onStart() {
  }

  public void initAdjustForOnCreate() {
  }

  public void onDestroyInSdk() {
  }

  public void onDestroyInMain() {
  }

  public void onNewIntent(Activity activity, Intent intent) {
  }

  public void onSaveState(Bundle outState) {
  }

  public void onRestoreState(Bundle savedInstanceState) {
  }

  public void onActivityCreated(Activity activity) {
  }

  public void onActivityPause(Activity activity) {
  }

  public void onActivityResume(Activity activity) {
  }

  public void reportLogin() {
  }

  public void reportRegister() {
  }

  public void reportLoginInMainProcess(User user) {
  }

  public void reportRegisterInMainProcess(User user) {
  }

  public void reportEvent(String category, String event, Map<String, String> params) {
  }

  public void reportRevenueEvent(
      String category, String event, String payId, double price, Map<String, String> params) {
  }

  public void report(String file, String function, Map<String, String> params) {
  }

  /**
   * Only the SDK process sends; in any other process the call returns without reporting.
   */
  public final void report(String category, String event, String... values) {
    if (!LilithSDK.getInstance().isSDKProcess()) {
      return;
    }
    report(category, event, toEventMap(values));
  }

  public void reportWithRevenue(
      String category, String event, String payment, double count, Map<String, String> params) {
  }

  /**
   * Main-process counterpart of report, but it forwards to reportEvent rather than report, so
   * reportEvent is the hook to override for these events.
   */
  public final void reportInMainProcess(String category, String event, String... values) {
    if (!LilithSDK.getInstance().isMainProcess()) {
      return;
    }

    reportEvent(category, event, toEventMap(values));
  }

  /**
   * Forwards to the Map overload of reportWithRevenue, while the main-process counterpart below
   * goes to reportRevenueEvent instead.
   */
  public final void reportWithRevenue(
      String category, String event, String payment, double count, String... values) {
    if (!LilithSDK.getInstance().isSDKProcess()) {
      return;
    }

    reportWithRevenue(category, event, payment, count, toEventMap(values));
  }

  public final void reportWithRevenueInMainProcess(
      String category, String file, String payment, double count, String... values) {
    if (!LilithSDK.getInstance().isMainProcess()) {
      return;
    }

    reportRevenueEvent(category, file, payment, count, toEventMap(values));
  }

  /**
   * doOnResume and doOnPause feed reportResume and reportPause only in the SDK process. The
   * InMainProcess variants feed onActivityResume and onActivityPause only in the main process.
   */
  public final void doOnResume(Bundle extras) {
    if (!LilithSDK.getInstance().isSDKProcess()) {
      return;
    }

    reportResume(extras);
  }

  public final void doOnPause(Bundle extras) {
    if (!LilithSDK.getInstance().isSDKProcess()) {
      return;
    }

    reportPause(extras);
  }

  public final void doOnResumeInMainProcess(Activity activity) {
    if (!LilithSDK.getInstance().isMainProcess()) {
      return;
    }

    onActivityResume(activity);
  }

  public final void doOnPauseInMainProcess(Activity activity) {
    if (!LilithSDK.getInstance().isMainProcess()) {
      return;
    }

    onActivityPause(activity);
  }

  /**
   * A plain field write with no check, so getOwner returns null until setOwner has run.
   */
  public final void setOwner(ReporterCenter owner) {
    this.owner = owner;
  }

  /**
   * The SDK-process check comes first, so if both flags were true only onCreateInSdk runs. When
   * neither is true, no hook runs.
   */
  @Override
  public final void onCreate() {
    if (LilithSDK.getInstance().isSDKProcess()) {
      onCreateInSdk();
    } else if (LilithSDK.getInstance().isMainProcess()) {
      onCreateInMain();
    }
  }

  /**
   * Uses the same process selection as onCreate, applied to the destroy hooks.
   */
  @Override
  public final void onDestroy() {
    if (LilithSDK.getInstance().isSDKProcess()) {
      onDestroyInSdk();
    } else if (LilithSDK.getInstance().isMainProcess()) {
      onDestroyInMain();
    }
  }

  /*
   * The report hooks below do nothing unless a reporter overrides them.
   */

  public void reportInit() {
  }

  // 日志上报
  public void reportTraceLog(String log, String tag, int report, String extra) {
  }

  // 错误上报
  public void reportErrorLog(String error) {
  }

  // 下载
  public void reportDownload(String target, int status, String action, String success,
      boolean error) {
  }

  // 进入获取版本信息
  public void reportGetVersion() {
  }

  // 开始登录
  public void reportBeginLogin(int method, String type) {
  }

  // 结束登录
  public void reportEndLogin(int method, String result, String token, boolean test) {
  }

  // 开始支付
  public void reportPrePay() {
  }

  // 支付成功
  public void reportPaySuccess() {
  }

  // 支付失败
  public void reportPayFailed() {
  }
}
