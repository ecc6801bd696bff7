/*
 * Binder-side implementation of IRemoteService that turns each remote call into work on the
 * SdkContext singleton. Reporting calls are queued on the thread manager's executor so the calling
 * thread returns at once, UI work and most payment-state events are posted to the main looper, and
 * account or payment requests are checked against the current user before a worker thread or task
 * sends them. Every asynchronous request reports back through sendResult, which puts the message
 * into the callback's bundle as errMsg. Several calls are not served here and throw
 * LilithSDKException; subclasses supply handleIntent.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.report.ali.AliCpReporter;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.Info;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteProxy extends IRemoteService.Stub {
    public static final String TAG = "SDKRemoteProxy";

    /**
     * Held weakly so the proxy does not keep the context alive; stays null when the constructor
     * gets a null context, in which case getContext returns null.
     */
    public WeakReference<Context> contextRef;

    public RemoteProxy(Context context) {
        super();
        if (context != null) {
            this.contextRef = new WeakReference<Context>(context);
        }
    }

    /**
     * Left to subclasses; this class declares it but never calls it.
     */
    public abstract void handleIntent(Intent intent);

    @Override
    public void requestBundle(Bundle args, HttpResultCallback callback) {
        // Rejects the call outright: the exception is thrown before the callback can be invoked,
        // as in the other methods here that throw LilithSDKException.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Empty by default, so receiving an intent has no effect unless a subclass overrides it.
     */
    public void onIntentReceived(Intent event) {
    }

    @Override
    public void reportActivate() {
        // Reporting goes to the executor so a binder call returns without waiting for the
        // reporter.
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportInit(14);
            }
        });
    }

    @Override
    public void startDeviceManager() {
        // Unlike the reporting calls, the device manager is started on the calling thread.
        DeviceManager dm = (DeviceManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_DEVICE);
        dm.start();
    }

    @Override
    public void reportDeactivate() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportVersion(14);
            }
        });
    }

    @Override
    public void initReportCenter() {
        SdkContext.getInstance().initReportCenter();
    }

    @Override
    public long dispatchKeyEvent(int eventType, Bundle args) {
        // Returns 1 when the event recorder consumes the key event and 0 otherwise, including when
        // args is null or lacks "key_event".
        long res = 0;
        if (args != null && args.containsKey("key_event")) {
            KeyEvent event = args.getParcelable("key_event");
            EventRecorder recorder = SdkContext.getInstance().getEventRecorder();
            if (recorder.handleKeyEvent(1, event, eventType)) {
                res = 1;
            }
        }
        return res;
    }

    @Override
    public void reportNamedValue(String type, int level, String extra) {
        // The parameters are captured by the runnable and read only when the executor runs it.
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportTrace(type, level, extra);
            }
        });
    }

    @Override
    public void resetQuickLogin(HttpResultCallback callback) {
        Map params = new HashMap();

        UserManager sessionManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = sessionManager.getCurrentUser();

        // Codes 4 (nobody logged in) and 5 (current user lacks quick-login) are sent before any
        // request is built.
        if (user == null) {
            sendResult(callback, false, 4, "No user logged in", null);
            return;
        }

        if (!user.userInfo.containsLoginType(LoginType.TYPE_QUICK_LOGIN)) {
            sendResult(callback, false, 5, "Incorrect login type", null);
            return;
        }

        // The uid is sent as its decimal string.
        params.put("app_uid", "" + user.getAppUid());
        params.put("app_token", user.getAppToken());

        // Common parameters are added to the uid and token before the thread starts; the result
        // arrives later through ResetQuickCallback.
        SdkContext.getInstance().fillMapParams(params);
        new ResetQuickThread(this, callback, params).start();
    }

    @Override
    public void updateRoleInfo(int eventType, Bundle args) {
        // args must not be null, since containsKey is called on it; without a "roleInfo" entry the
        // call does nothing.
        if (args.containsKey("roleInfo")) {
            RoleInfo role = (RoleInfo) args.getSerializable("roleInfo");

            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            userManager.setRoleInfo(role);
            ((AliCpReporter) SdkContext.getInstance().getReporter(15)).reportWithRoleInfo(role);

            // Listeners are notified only after the new role is stored in the user manager.
            SdkContext.getInstance().notifyStatusChanged();

            // The trace log records the role's string form after listeners are notified.
            LLog.reportTraceLog("role_info_re", "", "roleInfo=" + role);
        }

    }

    /**
     * Each payment notification dispatches event 102 with its own payload: 0 here, 1 for reset, 2
     * pending, 3 success, 4 failed, 6 finished. Here the report is queued on the executor while
     * the event is posted to the main thread, so the two run independently.
     */
    @Override
    public void notifyPayStart(final Bundle args) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportCreate(args);
            }
        });
        // A new Handler is made for each call; it only serves to run the dispatch on the main
        // looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().dispatchEvent(102, new Object[] { 0 });
            }
        });
    }

    @Override
    public void reportRevenue(int type, String cs, String name, String sex, double from, String[] modeList) {

        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportWithRevenue(type, cs, name, sex, from, modeList);
            }
        });
    }

    @Override
    public void notifyPayFailed(Bundle res) {
        // Unlike start, pending and success, the failure event is dispatched directly on the
        // calling thread and sends no report.
        SdkContext.getInstance().dispatchEvent(102, new Object[] { 4 });
    }

    @Override
    public void reportNamedFlag(String type, int level, String cs, String name, boolean extra) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportDownload(14, type, level, cs, name, extra);
            }
        });
    }

    @Override
    public void reportExit() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportPrePay(14);
            }
        });
    }

    @Override
    public void setOrientation(int ori) {
        // The new orientation is logged before it becomes the default for BaseActivity screens.
        LLog.tr("orientation_set", "", "ori=" + ori);
        BaseActivity.setDefaultOrientation(ori);
    }

    @Override
    public void setNotifyUrl(String url) {
        // Null or empty URLs are ignored, so any URL stored earlier is kept.
        if (TextUtils.isEmpty(url))
            return;
        UserManager session = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        session.putString("notify_url", url);
    }

    @Override
    public void handleUrl(Bundle bundle) {
        if (bundle != null && bundle.containsKey("url")) {
            // The "url" entry must be a java.net.URL; any other serializable type makes the cast
            // fail.
            SdkContext.getInstance().lifecycleComponents.addUrl((URL) bundle.getSerializable("url"));
        }
    }

    @Override
    public void killProcessDelayed(final long timeout) {
        SdkContext.getInstance().killProcessDelayed(timeout);
    }

    @Override
    public void notifyPaySuccess(final Bundle data) {
        // The success report and the event 3 dispatch are queued separately, one on the executor
        // and one on the main thread, so their relative order is not fixed.
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportBundleInMainProcess(data);
            }
        });
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().dispatchEvent(102, new Object[] { 3 });
            }
        });
    }

    @Override
    public void reportCrash(long authjarVersion, String authjarMd5, Bundle from) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The bundle is read later on the executor thread; only a Throwable under "ex" is
                // logged, and anything else is dropped silently.
                Serializable ser = from.getSerializable("ex");
                if (ser instanceof Throwable) {
                    Throwable crash = (Throwable) ser;

                    LLog.crash(authjarVersion, authjarMd5, crash);
                }
            }
        });
    }

    @Override
    public void reportNamedRevenue(final String level, String gid, final String sid, double amount, final String[] thirdTag) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportAllWithRevenue(level, gid, sid, amount, thirdTag);
            }
        });
    }

    @Override
    public String registerCallback(HttpResultCallback callback) {
        return SdkContext.getInstance().registerCallback(callback);
    }

    @Override
    public void initHttpsKeyValues() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // HTTPS settings are initialised on the executor, so this call returns before they
                // are set.
                SdkContext.getInstance().initHttpsSettings();
            }
        });
    }

    @Override
    public void verifyGeetest(int actType, Bundle args, HttpResultCallback callback) {

        // Code 4 is sent when nobody is logged in; otherwise the uid, app id, and the "action" and
        // "batch_time" entries of args form the request.
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user infor", null);
            return;
        }
        Map params = new HashMap();
        params.put("app_uid", "" + user.getAppUid());
        params.put("app_id", AppUtils.getAppId(SdkContext.getInstance().getContext()));
        params.put("action", args.getString("action"));
        params.put("batch_time", args.getString("batch_time"));
        // Type 2 is the validation step and carries the three Geetest answer fields; entries
        // missing from args go into the map as null.
        if (actType == 2) {
            params.put("geetest_challenge", args.getString("geetest_challenge"));
            params.put("geetest_validate", args.getString("geetest_validate"));
            params.put("geetest_seccode", args.getString("geetest_seccode"));
        }
        // args is handed to the thread as well, so GeetestValidateCallback can return it on
        // success.
        new GeetestThread(this, actType, callback, params, args).start();

    }

    @Override
    public boolean isSupported(String name) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void notifyPayFinished(Bundle param) {
        // Here both the report and the event 6 dispatch run on the main thread, report first.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportResumeBundle(param);
                SdkContext.getInstance().dispatchEvent(102, new Object[] { 6 });
            }
        });

    }

    @Override
    public void requestByNames(String[] tags, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void requestByCode(String url, int method, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void verifyPayment(int price, String tradeInfo, String token, String gameType, String gameID, HttpResultCallback callback) {
        // price must be positive and tradeInfo, token and gameID non-empty, otherwise code -1 is
        // sent; gameType is not checked.
        if (price <= 0 || TextUtils.isEmpty(tradeInfo) || TextUtils.isEmpty(token) || TextUtils.isEmpty(gameID)) {
            sendResult(callback, false, -1, "Invalid parameter", null);
            return;
        } else {
            SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // the callback is created but never passed to a request
                    new HttpClient.ResponseCallback() {

                        @Override
                        public void onSuccess(int statusCode, String body, Bundle bundle) {
                        }

                        @Override
                        public void onFailure(int i, Exception ex, Bundle args) {
                        }
                    };
                }
            });
        }

    }

    @Override
    public void setExtraTag(String name) {
    }

    @Override
    public boolean isAvailable() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void setOuterConfig(Bundle args) {
        SdkContext.getInstance().setOuterConfig(args);
    }

    @Override
    public void startWorkers() {
        SdkContext.getInstance().getWorkerCenter().start();
    }

    @Override
    public void consumePoints(int price, String trxid, HttpResultCallback callback) {

        // Checks run in a fixed order: no user gives 4, a price above the stored balance gives
        // -50, and only then a non-positive price or empty trxid gives -44. For example, price 500
        // against a balance of 300 returns -50 even with an empty trxid, while price -5 passes the
        // balance check and returns -44.
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            sendResult(callback, false, 4, "No user infor", null);
            return;
        }

        if (price > user.userInfo.getRestPoint()) {
            sendResult(callback, false, -50, "not enough for pay", null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        if (price <= 0 || TextUtils.isEmpty(trxid)) {
            sendResult(callback, false, -44, "Invalid parameter", null);
            return;
        } else {
            params.put("app_uid", "" + user.getAppUid());
            params.put("app_token", user.getAppToken());
            params.put("app_id", AppUtils.getAppId(SdkContext.getInstance().getContext()));
            // device_id1 is always put, while device_id2 is added only when an Android ID is
            // available.
            params.put("device_id1", Info.getGoogleAdId(SdkContext.getInstance().getContext()));
            String deviceId = Info.getAndroidId(SdkContext.getInstance().getContext());
            if (!TextUtils.isEmpty(deviceId)) params.put("device_id2", deviceId);
            params.put("plat_type", "1");
            params.put("context", trxid);
            params.put("amount", "" + price);
            // Runs on the executor; ConsumePointsCallback later writes the returned balance to the
            // current user.
            SdkContext.getInstance().getThreadManager().getExecutor().execute(new ConsumePointsTask(this, callback, params));
        }
    }

    @Override
    public List getUnhandledTransactions() {
        // Merges the lists returned by each module's "getUnHandledTransactions"; null modules and
        // results that are null or not a List are skipped, so with no answering module the result
        // is an empty list.
        List res = new ArrayList();
        for (BaseModule sv : SdkContext.getInstance().getManagerCenter().getModules()) {
            if (sv == null) continue;
            Object lst = sv.invoke("getUnHandledTransactions");
            if (lst == null || !(lst instanceof List)) continue;

            res.addAll((List) lst);
        }
        return res;
    }

    @Override
    public void resetPaymentWorker() {
        // Only the module at index 1 is reset; the user manager is read just to decide whether
        // pending purchases are refreshed, which happens only while someone is logged in. With no
        // such module nothing happens.
        UserManager uss = (UserManager) SdkContext.getInstance().getManager(0);
        BaseModule moduleSrv = SdkContext.getInstance().getManager(1);
        if (moduleSrv != null) {
            moduleSrv.invoke("resetWorker");
            // 用户已登录时刷新本地未处理的订单
            if (uss.getCurrentUser() != null) moduleSrv.invoke("refreshUnHandledPurchase");
        }
    }

    @Override
    public boolean getAudit() {
        return SdkContext.getInstance().getAudit();
    }

    @Override
    public void setAudit(boolean enabled) {
        SdkContext.getInstance().setAudit(enabled);
    }

    @Override
    public boolean isNewRegistration() {
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        // No logged-in user counts as not newly registered.
        if (user == null) return false;
        return user.userInfo.isNewReg();
    }

    @Override
    public Bundle getUser() {
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        // Without a user the bundle is returned empty, whereas getUserInfo returns null in that
        // case.
        Bundle bundle = new Bundle();
        if (user != null) bundle.putSerializable("User", user);
        return bundle;
    }

    @Override
    public Bundle getUserInfo() {
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        if (user == null) return null;
        else {
            Bundle bundle = new Bundle();
            // The returned info is built by UserInfo.from and then given the user's extra data
            // from the account database helper.
            UserInfo userInfo = UserInfo.from(user.userInfo);
            userInfo.putUserExtra(((AccountDbHelper) SdkContext.getInstance().getDbHelper(0)).getUserExtra(user));
            bundle.putSerializable("UserInfo", userInfo);
            return bundle;
        }
    }

    @Override
    public boolean isTestEnvironment() {
        // Always false in this implementation.
        return false;
    }

    @Override
    public void clearLastLogin() {
        SharedPreferences prf = SdkContext.getInstance().getSharedPreferences(ActionNames.PrefKeys.LAST_LOGIN_ACCOUNT, Context.MODE_PRIVATE);
        // Only the "last_login_ID" key is removed; commit writes synchronously before the method
        // returns.
        if (prf != null) prf.edit().remove("last_login_ID").commit();

    }

    @Override
    public void reportResume() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportPaySuccess(14);
            }
        });
    }

    @Override
    public void reportPause() {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportPayFailed(14);
            }
        });
    }

    @Override
    public void flushReport() {
        // Unlike the other report calls, this one runs on the main thread rather than the
        // executor.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportLogin();
            }
        });
    }

    @Override
    public void closeSDKUI() {
        // The SDK's open screens are closed on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity.finishAllActivities();
            }
        });
    }

    public Context getContext() {
        // Null both when no context was given and when the referenced context has been collected.
        if (contextRef == null) {
            return null;
        } else {
            return contextRef.get();
        }
    }

    /**
     * Builds a fresh bundle, copies data into it and adds message as "errMsg" when non-empty, so
     * the caller's data bundle is not modified. A null callback means nothing is sent, and a
     * RemoteException, such as from a client process that has gone away, is logged and swallowed.
     * For example, code 4 with "No user logged in" and null data reaches onResult as false, 4 and
     * a bundle holding only errMsg.
     */
    public final void sendResult(HttpResultCallback callback, boolean ok, int code, String message, Bundle data) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            if (data != null) {
                bundle.putAll(data);
            }
            if (!TextUtils.isEmpty(message)) {
                bundle.putString("errMsg", message);
            }
            try {
                callback.onResult(ok, code, bundle);
            } catch (RemoteException e) {
                LLog.w(TAG, "callbackRemote:", e);
            }
        }
    }

    /**
     * Same bundle building as sendResult, but a RemoteException from the callback propagates to
     * the caller instead of being logged.
     */
    public final void sendResultStrict(HttpResultCallback callback, boolean ok, int code, String message, Bundle data) throws RemoteException {
        if (callback != null) {
            Bundle bundle = new Bundle();
            if (data != null) {
                bundle.putAll(data);
            }
            if (!TextUtils.isEmpty(message)) {
                bundle.putString("errMsg", message);
            }
            callback.onResult(ok, code, bundle);
        }
    }

    @Override
    public void trackEvent(String cs, String gameId, String serverId) {
        EventManager evm = (EventManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_EVENT);
        // Tracking runs on the calling thread, not the executor.
        evm.track(cs, gameId, serverId);
    }

    @Override
    public void setSessionEnabled(boolean state) {
        UserManager session = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        // Does nothing when the user manager has no handler.
        SessionHandler handler = session.getVipInfo();
        if (handler != null) handler.setEnabled(state);
    }

    @Override
    public void notifyPayPending(final Bundle configInfo) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportPauseBundle(configInfo);
            }
        });
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().dispatchEvent(102, new Object[] { 2 });
            }
        });
    }

    @Override
    public void reportLog(final String tag, final String msg, final Map data) {
        // The map is read on the executor thread after this call returns. Null keys and null
        // values are skipped, each value is stored as its toString, and a key that fails JSON
        // insertion is logged while the rest are still added; a null or empty map yields an empty
        // JSON object.
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            public void run() {
                JSONObject param = new JSONObject();
                if (data != null && !data.isEmpty()) {
                    for (Object key : data.keySet()) {
                        if (key == null || data.get(key) == null) continue;
                        try {
                            param.put(key.toString(), data.get(key).toString());
                        } catch (JSONException e) {
                            LLog.w(TAG, "log:", e);
                        }
                    }
                }
                LLog.re(tag, msg, param);
            }
        });
    }

    @Override
    public void setLoginBackground(int resId) {
        // A positive resource id is stored; zero or a negative id removes the stored value
        // instead.
        if (resId > 0) {
            SdkContext.getInstance().getWritableConfig().putInt("lilith_sdk_login_bg_res_id", resId);
        } else {
            SdkContext.getInstance().getWritableConfig().remove("lilith_sdk_login_bg_res_id");
        }
    }

    @Override
    public void setConfigValue(int key, int value) {
        // key and value are passed unchanged to SdkContext.generateQrCode.
        SdkContext.getInstance().generateQrCode(key, value);
    }

    @Override
    public void reportValue(int value, String name) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportBeginLogin(14, value, name);
            }
        });
    }

    @Override
    public void reportFlag(int type, String name, String extra, boolean flag) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportEndLogin(14, type, name, extra, flag);
            }
        });
    }

    @Override
    public void reportWithParams(int type, String name, String extra, String[] params) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().report(type, name, extra, params);
            }
        });
    }

    @Override
    public void requestByName(String name, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void setLocale(String language, String country) {
        // An empty language leaves the locale unchanged; a null or empty country becomes an empty
        // region, so "en" with a null country gives a language-only locale.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        LLog.tr("local_set", "", "language=" + language + " country=" + country);
        BaseActivity.setDefaultLocale(new Locale(language, TextUtils.isEmpty(country) ? "" : country));
    }

    @Override
    public void requestByPair(String first, String second, int code, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void reportEvent(String name, String token, String[] params) {
        SdkContext.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkContext.getInstance().getReporterCenter().reportAll(name, token, params);
            }
        });
    }

    @Override
    public void setNameValues(String[] names, String[] values) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void queryByCode(String name, int code, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void queryByName(String name, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void setProperty(String key, String value) {
        // Existing keys are updated and new keys added, so the same call serves both.
        if (PropertyManager.contains(key)) {
            PropertyManager.getInstance().update(key, value);
        } else {
            PropertyManager.getInstance().add(key, value);
        }
    }

    @Override
    public void startNetworkDiagnoseWithConfig(String url, String tag) {
        // With no page ("tag" extra), the screen diagnoses the added URLs and the SDK's gateway;
        // each result carries the game's tag.
        Intent intent = new Intent(getContext(), NetworkDiagnoseActivity.class);
        // Needed because the held context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("diagnose_tag", tag);
        // A collected or absent context makes this call fail, so the proxy must hold a live
        // context.
        getContext().startActivity(intent);
    }

    @Override
    public void requestStatus(HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void queryStatus(HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void notifyPayReset(Bundle args) {
        // Dispatches event 1 directly on the calling thread, then resets the worker of every
        // non-null module, not just the one at index 1 as resetPaymentWorker does; unhandled
        // purchases are refreshed only while a user is logged in.
        SdkContext.getInstance().dispatchEvent(102, new Object[] { 1 });
        UserManager session = (UserManager) SdkContext.getInstance().getManager(0);
        for (BaseModule module : SdkContext.getInstance().getManagerCenter().getModules()) {
            if (module != null) {
                module.invoke("resetWorker");
                if (session.getCurrentUser() != null) {
                    module.invoke("refreshUnHandledPurchase");
                }
            }
        }
    }

    @Override
    public void sendEmailCode(String email, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void sendPhoneCode(String phone, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void associateAccount(String idOrCode, String val, int type, HttpResultCallback callback) {
        // Account linking and unlinking are not served by this proxy; both throw before the
        // callback is touched.
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void dissociateAccount(String idOrCode, int type, HttpResultCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }
}
