/*
 * Gives a game one entry point to a service-backed SDK that runs in two processes, the app's main
 * process and a second process named by SDK_PROCESS_NAME. init reads the current process name and
 * branches: in that second process it only sets up SdkContext, while in the main process it
 * registers two broadcast receivers and binds SDKRemoteService. Most public methods then forward
 * to remoteService over the binder. Calls made before the binder connects are dropped, kept in
 * PendingConfig, or queued in pendingTasks, and flushPendingConfig replays the last two once
 * onServiceConnected fires. Results come back as broadcasts whose integer "type" extra the
 * receivers turn into Object[] events for sdkObservers. init must run before the process checks,
 * and unInit reverses it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Kept as one shared instance that holds mutable state read by the receivers, dialogs and binder
 * callbacks. Unless a method says otherwise, a forwarding call does nothing, or returns false or
 * null, while remoteService is unset, and it prints and swallows any RemoteException.
 */
public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface
{
    public static final String LOG_TAG              = "LilithSDK";

    /**
     * Appended to the package name to recognise the SDK process, so for a package
     * "com.example.game" isSDKProcess matches "com.example.game:lilith_sdk". The same suffix names
     * the WebView data directory on API 28 and above.
     */
    public static final String SDK_PROCESS_NAME     = ":lilith_sdk";

    /**
     * Created in reportOnCreate, so every google* method, setIsGoogleAutoSignIn and
     * startGeeTestVarify return early before the first reportOnCreate. Component 0 takes the
     * sign-in, achievement and leaderboard calls, and component 1 takes startGeeTestVarify.
     */
    public GoogleSignInHelper  googleSignInHelper;

    /**
     * Replaced by getInstance(Class) whenever the requested class is not a supertype of the
     * current instance, so a subclass requested once is what getInstance() returns from then on.
     */
    public static LilithSDK    sInstance;

    /**
     * Strong reference to the activity last passed to reportOnCreate, unlike the weak reference
     * kept for the resumed activity.
     */
    public Activity            activity             = null;

    public boolean             isShowingTermView    = false;

    /**
     * Written only by event type 34 from the SDK process. While it is true, startVerifyService and
     * command 1004 answer with a failure instead of starting a second verification.
     */
    public boolean             isCaptchaing         = false;

    // 平台支持的屏幕方向设置，默认竖屏
    public int                 orientation          = 1;

    /**
     * Set by init from the running process name. While it is null or empty, neither isMainProcess
     * nor isSDKProcess is true, so observers register in any process and unInit skips both
     * teardown paths.
     */
    public String              processName;

    /**
     * Registered in registerSdkComponents, and also used by releaseSdkProcess as its sign that
     * main-process setup happened.
     */
    public SdkEventReceiver    sdkEventReceiver;

    public SdkCommandReceiver  commandReceiver;

    /**
     * Shared by the event 26 and event 35 dialogs, so showing one dismisses any earlier one that
     * is still up. Event types 8 and 16 dismiss it and clear the field.
     */
    public AlertDialog         noticeDialog         = null;

    /**
     * Holds the dialog for event types 27 and 28. A new one dismisses the previous before it is
     * shown, so at most one is visible.
     */
    public AlertDialog         childrenNoticeDialog = null;

    /**
     * Set by showPrivacyShowDialog and answered later by event 45, which calls agree and clears
     * it, or by event 23, which calls disAgree. When the agreement is already stored, it is
     * answered at once.
     */
    public ProtocolCallback    protocolCallback;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Nearly every method
     * reads it without a lock, so it can change between a check and its use.
     */
    public IRemoteService      remoteService        = null;

    @SuppressWarnings("unchecked")
    public final WeakObserverList<SDKObserver> sdkObservers = new WeakObserverList();

    /**
     * Keeps the init bundle, locale and orientation that were set while unbound, one latest value
     * of each, until flushPendingConfig delivers them.
     */
    public final PendingConfig pendingConfig        = new PendingConfig();

    /**
     * Gathers every bundle ever passed to setInitConfig whether or not the service was bound.
     * Later keys overwrite earlier ones.
     */
    public Bundle              initConfig           = new Bundle();

    /**
     * Holds binder calls made before the service connected. It is a concurrent queue because
     * reportPause and reportResume offer tasks from their own worker threads while
     * flushPendingConfig drains on the connection callback. Each task reads getRemoteService again
     * when it runs and does nothing if that is null.
     */
    public final Queue<Runnable> pendingTasks = new LinkedBlockingQueue();

    public ReporterCenter         reportCenter      = new ReporterCenter();

    /**
     * Weak, so a pending privacy prompt does not keep the activity alive. Event 45 reads it to
     * store the agreement flag.
     */
    public WeakReference<Activity> privacyActivityRef;

    /**
     * Set by events 27 and 28 and sent as the "type=" value of the "page_heartbeat" trace.
     */
    public String lastPageType = "";

    /**
     * The process-wide handler that was in place before registerSdkComponents replaced it. Crashes
     * are passed on to it so that the platform's normal crash handling still runs.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Updated on each reportResume. The receivers use it as the host for every dialog and activity
     * they start, and most cases stop early while it is null.
     */
    public WeakReference<Activity> resumedActivityRef;

    /**
     * Created by initCustomerService on events 3, 24 and 28. Until then, every customer-service
     * method here does nothing and getUnreadMsgCount returns 0.
     */
    public CustomerServiceProxy mCustomerServiceProxy;

    /**
     * Reports the crash first through log(Thread, Throwable), which does nothing when unbound, and
     * then calls the previous handler. If no handler was set before, the report is the only action
     * taken.
     */
    public final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            log(thread, throwable);
            if (defaultExceptionHandler != null)
            {
                defaultExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    };

    public final ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Must be assigned before flushPendingConfig runs, because the flush reads
            // remoteService and does nothing while it is null.
            remoteService = IRemoteService.Stub.asInterface(service);
            flushPendingConfig();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // After this, the config setters go back to storing values in pendingConfig, and
            // lifecycle calls queue again. Nothing here binds again.
            remoteService = null;
        }
    };

    /**
     * Result of the privacy prompt opened by showPrivacyShowDialog. Exactly one method is called
     * per answer, and agree may be called at once when consent was stored earlier.
     */
    public interface ProtocolCallback{
        void agree();
        void disAgree();
    }

    public interface CommandExecuteCallback
    {
        void onCallback(String payload, String extra, String identifer);
    }

    @SuppressWarnings("unchecked")
    public static <T extends LilithSDK> T getInstance(Class<T> clazz)
    {
        if (clazz == null)
        {
            return null;
        }
        if (sInstance == null || !clazz.isAssignableFrom(sInstance.getClass()))
        {
            synchronized (clazz)
            {
                // Checked again inside the lock, so two threads asking for the same class build
                // only one instance.
                if (sInstance == null || !clazz.isAssignableFrom(sInstance.getClass()))
                {
                    try
                    {
                        Constructor<T> constructor = clazz.getDeclaredConstructor();
                        // Lets a subclass keep a private no-argument constructor.
                        constructor.setAccessible(true);
                        sInstance = ((LilithSDK)constructor.newInstance());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (T)sInstance;
    }

    public static LilithSDK getInstance()
    {
        return getInstance(LilithSDK.class);
    }

    /**
     * Main-process setup called from init. It installs the crash handler, registers the event and
     * command receivers, starts binding the remote service, loads the report center, adds a
     * shutdown hook and creates the JNI bridge. Binding finishes asynchronously, so remoteService
     * is still null when this returns.
     */
    public void registerSdkComponents(Context application)
    {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        sdkEventReceiver = new SdkEventReceiver();
        IntentFilter sdkEventFilter = new IntentFilter();
        // The event receiver listens on one action from ActionNames and the command receiver on
        // another, and each checks again that the incoming action matches.
        sdkEventFilter.addAction(ActionNames.SessionStorage.getSdkDirName(application));
        registerLocalReceiver(application, sdkEventReceiver, sdkEventFilter);

        commandReceiver = new SdkCommandReceiver();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(ActionNames.SessionStorage.getOutsideDirName(application));
        registerLocalReceiver(application, commandReceiver, commandFilter);

        // BIND_AUTO_CREATE starts the service if it is not running. The connection is reported
        // later on the main thread, which is why so many callers queue their work.
        application.bindService(new Intent(application, SDKRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        //report center
        if (reportCenter != null) {
            reportCenter.loadReportJson();
            reportCenter.initBaidu(application);
        }

        // On JVM shutdown, asks the SDK process to kill itself at once. If the binder is not
        // connected, the hook does nothing.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                killSDKProcess(0L);
            }
        });
        initJniBridge();

        // From API 28 two processes cannot share one WebView data directory, so this process gets
        // its own suffix. The call has to come before any WebView is created in the process.
        if (Build.VERSION.SDK_INT >= 28)
        {
            WebView.setDataDirectorySuffix(SDK_PROCESS_NAME);
        }
    }

    /**
     * A null URL is ignored. Otherwise the URL goes into a Bundle under "url" and is sent now, or
     * queued to be sent after connection.
     */
    public void addDiagnoseUrl(final URL url)
    {
        if (url == null)
        {
            return;
        }
        final Bundle extras = new Bundle();
        extras.putSerializable("url", url);
        IRemoteService service = getRemoteService();
        if (service != null)
        {
            try
            {
                service.handleUrl(extras);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The queued task reads the service again when it runs, because the connection it
            // waited for can drop before the queue is drained.
            pendingTasks.offer(new Runnable()
            {
                public void run()
                {
                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try
                        {
                            mService.handleUrl(extras);
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignored in the SDK process, which never sends events to observers.
     */
    public void addSDKObserver(SDKObserver observer)
    {
        if (!isSDKProcess()) {
            sdkObservers.addObserver(observer);
        }
    }

    /**
     * Same as the single-argument form, but the observer is given together with a Handler for its
     * notifications.
     */
    public void addSDKObserver(SDKObserver observer, Handler handler)
    {
        if (!isSDKProcess()) {
            sdkObservers.addObserverWithHandler(observer, handler);
        }
    }

    public void initSdkProcess(Context context)
    {
        SdkContext.getInstance().init(context);
    }

    public void initJniBridge()
    {
        JniBridge.setInstance(new JniBridge());
    }

    /**
     * Calls a static method of LilithExtFunction, looked up by name through ReflectionHelper, with
     * the map as its one argument, and throws away the result. An unknown name or an exception
     * from the call is only printed.
     */
    public void callFunction(String functionName, Map<String, String> params)
    {
        try
        {
            LLog.d(LOG_TAG, "callFunction " + functionName);
            ReflectionHelper.on("com.galnotra.sdk.LilithExtFunction").call(functionName, new Object[] { params }).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective call. Any non-String result, a null, or a failure all become "".
     */
    public String callFunctionForString(String functionName, Map<String, String> params)
    {
        try
        {
            LLog.d(LOG_TAG, "callFunction " + functionName);
            Object ret = ReflectionHelper.on("com.galnotra.sdk.LilithExtFunction").call(functionName, new Object[] { params }).get();
            return (ret instanceof String) ? (String)ret : "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true only when the binder call was made without a RemoteException, and false when
     * unbound.
     */
    @Override
    public boolean clearAutoLogin()
    {
        if (remoteService != null)
        {
            try
            {
                remoteService.clearLastLogin();
                return true;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void closeSDKUI()
    {
        if (remoteService != null) {
            try
            {
                remoteService.closeSDKUI();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both arrays to be non-null and non-empty, or nothing is sent. The lengths are not
     * compared; the arrays go over as parallel names and values.
     */
    public void consumeGoods(String[] itemIds, String[] consumeCnts)
    {
        if ((remoteService != null) && (itemIds != null) && (itemIds.length > 0) && (consumeCnts != null) && (consumeCnts.length > 0)) {
            try
            {
                remoteService.setNameValues(itemIds, consumeCnts);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main-process teardown. The sdkEventReceiver check makes it do nothing unless
     * registerSdkComponents ran, since unregistering a receiver that was never registered throws
     * IllegalArgumentException. It unregisters, unbinds, and destroys the report center and
     * customer-service proxy.
     */
    public void releaseSdkProcess()
    {
        Context context = getContext();
        if (context != null && sdkEventReceiver != null)
        {
            context.unregisterReceiver(sdkEventReceiver);
            if (commandReceiver != null) {
                context.unregisterReceiver(commandReceiver);
            }
            context.unbindService(serviceConnection);
            if (reportCenter != null) {
                reportCenter.onDestroy();
            }
            if (mCustomerServiceProxy != null) {
                mCustomerServiceProxy.destroy();
            }
        }
    }

    /**
     * SDK-process teardown, the counterpart of initSdkProcess.
     */
    public void shutdownSdkProcess()
    {
        SdkContext.getInstance().destroy();
    }

    /**
     * Sends the requested size through setConfigValue. The result, if any, arrives later as event
     * 25 with a success flag and a file path.
     */
    @Override
    public void generateQRCode(int width, int height)
    {
        if (remoteService != null) {
            try
            {
                remoteService.setConfigValue(width, height);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Activity getActivity()
    {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    /**
     * Turns a null or empty app id into "", so callers never get null.
     */
    @Override
    public String getAppId(Context context)
    {
        String appId = AppUtils.getAppId(context);
        return TextUtils.isEmpty(appId) ? "" : appId;
    }

    /**
     * Unlike requestDeviceScore, this call is not queued and is dropped when unbound.
     */
    public void getDeviceSore()
    {
        IRemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.initHttpsKeyValues();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new Bundle filled with putAll, so a caller adding or removing keys does not change
     * initConfig. The values themselves are shared.
     */
    public Bundle getInitConfig()
    {
        Bundle bundle = new Bundle();
        bundle.putAll(initConfig);
        return bundle;
    }

    /**
     * Returns null when the report center has no launch Uri.
     */
    public String getLaunchUrl() {
        Uri uri = reportCenter.getLaunchUri();
        if (uri != null) {
            return uri.toString();
        }
        return null;
    }

    @Override
    public IRemoteService getRemoteService() {
        return remoteService;
    }

    /**
     * Returns null when unbound or on failure, which callers can tell apart from an empty list
     * sent by the service.
     */
    public List<String> getUnHandledTransactions()
    {
        if (remoteService != null) {
            try
            {
                return remoteService.getUnhandledTransactions();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like every google* method here, it looks up component 0 and sends it a named command. It
     * does nothing before reportOnCreate or when the component is absent.
     */
    @Override
    public void googleAchievements(String achievementID)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("achievements", achievementID);
        }
    }

    /**
     * The step count goes to the "increment" command as a boxed int.
     */
    @Override
    public void googleAchievementsIncrement(String achievementID, int numSteps)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("increment", achievementID, numSteps);
        }
    }

    /**
     * The command name "leaderBorad" must match what the component expects, so it stays exactly as
     * written.
     */
    @Override
    public void googleLeaderBoard(String leaderBoardID, int score)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("leaderBorad", leaderBoardID, Integer.valueOf(score));
        }
    }

    /**
     * The activity argument is not used; component 0 already received its activity through
     * "initInActivity" in reportOnCreate.
     */
    @Override
    public void googleSignIn(Activity activity)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("connect");
        }
    }

    /**
     * Passes the sign-out options to the component unchanged.
     */
    @Override
    public void googleSignOut(SignOutOptions signOutOptions)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null)
        {
            LLog.i("GoogleSignIn", "googleSignout singout");
            m.invoke("signOut", signOutOptions);
        }
    }


    /**
     * When unbound, the callback is called synchronously on this thread with false, -1 and an
     * "errMsg" extra. When the binder call itself throws, the exception is printed and the
     * callback is not called.
     */
    public void httpGeeTest(int requestMethod, Bundle param, final HttpResultCallback callback)
    {
        IRemoteService service = getRemoteService();
        if (service != null)
        {
            try
            {
                service.verifyGeetest(requestMethod, param, callback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else if (callback != null)
        {
            Bundle extra = new Bundle();
            extra.putString("errMsg", "Service unavailable");
            try
            {
                callback.onResult(false, -1, extra);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs getContext, read after attachApplication, to be non-null before it chooses which
     * process setup to run. In the main process the final trace is usually lost, because binding
     * has only just started and traceLog neither queues nor waits.
     */
    public final void init(Application app)
    {
        attachApplication(app);
        DeviceUtils.initOaid(app);
        Context application = getContext();
        if (application != null)
        {
            processName = AppUtils.getRunningProcessName(application);
            if (isSDKProcess()) {
                initSdkProcess(application);
            } else if (isMainProcess()) {
                registerSdkComponents(application);
            }
        }
        traceLog("sdk_init", "");
    }

    /**
     * Must be called on a thread with a Looper, since it builds a plain Handler. After 1000 ms it
     * initialises the remote report center if the binder is connected by then, and in any case
     * initialises the local report center.
     */
    public void initReportCenter(){

        LLog.d("initReportCenter", "lilithsdk initReportCenter 11 begin" + remoteService);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (remoteService != null) {
                    try {
                        LLog.d("initReportCenter", "lilithsdk initReportCenter 22 begin" + remoteService);
                        remoteService.initReportCenter();
                    } catch (Exception e) {

                        LLog.e(LOG_TAG, "initReportCenter === e " + e.toString());
                        e.printStackTrace();
                    }

                }

                if(reportCenter != null){

                    reportCenter.onCreate();
                    reportCenter.initReporters();
                    reportCenter.initGdt();
                }

            }
        }, 1000);

        LLog.d("initReportCenter", "lilithsdk initReportCenter end");
    }

    /**
     * The title goes first and the message second in the trackEvent call, the reverse of this
     * method's parameter order.
     */
    public void internalTestAlertMsg(String msg, String title, String id) {
        try {
            if (remoteService != null) {
                remoteService.trackEvent(title, msg, id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCurrentUserNewReg()
    {
        if (remoteService != null) {
            try
            {
                return remoteService.isNewRegistration();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Compares the trimmed process name to the package name, so "com.example.game" counts as main
     * but "com.example.game:push" does not.
     */
    public final boolean isMainProcess()
    {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        return (!TextUtils.isEmpty(processName)) && (processName.trim().equals(context.getPackageName()));
    }

    /**
     * True only for the package name plus SDK_PROCESS_NAME. Any other secondary process is neither
     * main nor SDK, and init does no setup in it.
     */
    public final boolean isSDKProcess()
    {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        return (!TextUtils.isEmpty(processName)) && (processName.trim().equals(context.getPackageName() + SDK_PROCESS_NAME));
    }

    /**
     * An empty or null key logs an error and returns false. Otherwise the key goes into a map
     * under "group_key" and the static helper's result is returned.
     */
    @Override
    public boolean joinQQGroup(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            LLog.e(LOG_TAG, "QQ key is null");
            return false;
        }
        Map<String, String> param = new HashMap();
        param.put("group_key", key);
        return LilithExtFunction.joinQQGroup(param);
    }

    /**
     * The delay is applied by the remote service. When unbound, nothing is killed.
     */
    public final void killSDKProcess(long delayMillis)
    {
        if (remoteService != null) {
            try
            {
                remoteService.killProcessDelayed(delayMillis);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty priority or text drops the entry. The extra map may be null and is passed on as it
     * is.
     */
    public void log(String priority, String text, Map<String, String> extra)
    {
        if ((TextUtils.isEmpty(priority)) || (TextUtils.isEmpty(text))) {
            return;
        }
        if (remoteService != null) {
            try
            {
                remoteService.reportLog(priority, text, extra);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null thread is reported with id 0 and an empty name. The Throwable goes in a Bundle under
     * "ex", so it must be serializable to cross the binder.
     */
    public void log(Thread thread, Throwable throwable)
    {
        if (throwable == null) {
            return;
        }
        long threadId = 0L;
        String threadName = "";
        if (thread != null)
        {
            threadId = thread.getId();
            threadName = thread.getName();
        }
        if (remoteService != null)
        {
            Bundle extra = new Bundle();
            extra.putSerializable("ex", throwable);
            try
            {
                remoteService.reportCrash(threadId, threadName, extra);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void notifySDKObservers(Object arg) {
        sdkObservers.notifyObservers(arg);
    }

    /**
     * Every result is given to both the permission manager and the verify launcher, and each one
     * decides whether the request code is its own.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        PermissionManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        VerifyLauncher.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The trace is requested even when unbound, but traceLog itself does nothing in that case.
     */
    @Override
    public void openVipMode(boolean state)
    {
        try
        {
            if (remoteService != null) {
                remoteService.setSessionEnabled(state);
            }
            traceLog("vip_mode_o", "state=" + state);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks the User stored under the "User" key. A missing bundle, an unbound service or a
     * failure all give null.
     */
    @Override
    public User queryCurrentUser()
    {
        if (remoteService != null) {
            try
            {
                Bundle bundle = remoteService.getUser();
                if (bundle != null)
                {
                    return (User)bundle.getSerializable("User");
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern with the "UserInfo" key.
     */
    @Override
    public UserInfo queryCurrentUserInfo()
    {
        if (remoteService != null) {
            try
            {
                Bundle bundle = remoteService.getUserInfo();
                if (bundle != null)
                {
                    return (UserInfo)bundle.getSerializable("UserInfo");
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Asks the SDK process to die at once, then releases this process's receivers and binding and
     * kills this process 600 ms later.
     */
    public void quitGameAllProcess()
    {
        getInstance().killSDKProcess(0L);
        exitSdkProcess();
    }

    /**
     * Forwarded only when bound; nothing is queued.
     */
    public void refreshUnHandledPurchase()
    {
        if (remoteService != null) {
            try
            {
                remoteService.resetPaymentWorker();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void removeSDKObserver(SDKObserver observer)
    {
        if (!isSDKProcess()) {
            sdkObservers.removeObserver(observer);
        }
    }

    /**
     * A null bundle is ignored. When unbound, a copy is saved as the pending bundle and replaces
     * any earlier pending one, while initConfig still merges both. Example: setInitConfig({a:1})
     * then setInitConfig({b:2}) before connecting leaves pending {b:2}, which is what gets sent,
     * while getInitConfig returns {a:1, b:2}.
     */
    public void setInitConfig(Bundle initConfig)
    {
        if (initConfig != null) {
            if (remoteService != null) {
                try {
                    remoteService.setOuterConfig(initConfig);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Bundle pendingConfig = new Bundle();
                pendingConfig.putAll(initConfig);
                this.pendingConfig.applyBundle(true, pendingConfig);
            }
            this.initConfig.putAll(initConfig);
        }
    }

    /**
     * The local field is always updated, which also sets the orientation a later customer-service
     * proxy gets. The remote copy is sent now or kept pending, and only the latest value is kept.
     */
    @Override
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;

        if (remoteService != null) {
            try {
                remoteService.setOrientation(orientation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingConfig.applyOrientation(true, orientation);
        }
    }

    /**
     * Writes a static flag in ActionNames, so it affects every user of those endpoints in this
     * process.
     */
    public void setShouldUseOverridedConfig(boolean shouldUse)
    {
        ActionNames.ApiEndpoints.devHostEnabled = shouldUse;
    }

    /**
     * Forwarded only when a customer-service proxy exists, which needs a login or a type 24 or 28
     * event first.
     */
    @Override
    public void showConversation(Activity activity, Bundle extrainfo) {
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showConversation(activity, extrainfo);
        }
    }

    @Override
    public void showConversationWithOrderAbnormity(Activity activity)
    {

    }

    @Override
    public void showFAQs(Activity activity, Bundle extra) {

        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showFAQs(activity, extra);
        }
    }

    @Override
    public void showGoogleAchievements()
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("showAchievements");
        }
    }

    @Override
    public void showGoogleLeaderBoard(String leaderBoardID)
    {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("showLeaderBorad", leaderBoardID);
        }
    }

    /**
     * Reads a stored flag to decide whether consent was already given. If not, it starts the
     * protocol activity, looked up by class name, in a new task, and the answer comes back later
     * as event 45 or 23. If the flag is set, agree is called at once and the callback is cleared.
     * If the class cannot be loaded, nothing is shown and the callback stays set.
     */
    public void showPrivacyShowDialog(Activity activity, ProtocolCallback callback) {
        protocolCallback = callback;
        this.privacyActivityRef = new WeakReference(activity);
        boolean isShowed = privacyActivityRef.get().getSharedPreferences("com.galnotra.lilithsdk.privacy_tag", Context.MODE_PRIVATE).getBoolean("IS_SHOWED_PROTOCOL", false);
        Intent intent = null;

        if (!isShowed) {
            try {
                Class clazz = Class.forName("com.galnotra.sdk.domestic.activity.ProtocolV3Activity");

                intent = new Intent(activity, clazz);
            } catch (ClassNotFoundException e) {
                LLog.e(LOG_TAG, "e ==== " + e.toString());
                e.printStackTrace();
            }
            if (intent != null) {
                intent.putExtra("isFormInitTag", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }else{
            LLog.d(LOG_TAG, "showPrivacyShowDialog");

            protocolCallback.agree();
            protocolCallback = null;
        }
    }

    @Override
    public void showRate(Activity activity, String mailAddress, CustomerServiceInterface.RateActionListener listener) {

        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showRate(activity, mailAddress, listener);
        }
    }

    /**
     * -1 means no orientation extra is added, so the browser activity uses its own default.
     */
    public void startBrowserActivity(Activity activity, String url, String title)
    {
        startBrowserActivity(activity, url, title, -1);
    }

    /**
     * An empty URL or a null activity does nothing. CLEAR_TOP brings back an existing browser
     * activity in the task instead of stacking another one.
     */
    public void startBrowserActivity(Activity activity, String url, String title, int orientation)
    {
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SDKBrowserActivity.class);
        intent.putExtra("extra_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        if (orientation != -1) {
            intent.putExtra("extra_orientation", orientation);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        traceLog("brow_acty_s", "url=" + url + ",title=" + title + ",ori=" + orientation);
    }

    /**
     * Uses component 1, not component 0 like the other helper calls.
     */
    @Override
    public void startGeeTestVarify(String url) {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(1);
        if (m != null) {
            m.invoke("startGeeTestVarify", url);
        }
    }

    /**
     * The activity is not used. The service runs the check, and the receiver passes on events 41
     * to 44, which carry diagnose_* extras, to observers.
     */
    @Override
    public void startNetworkDiagnoseWithConfig(Activity activity, String url, String tag)
    {
        try
        {
            if (remoteService != null) {
                remoteService.startNetworkDiagnoseWithConfig(url, tag);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The URL is sent under the extra key "tag", with "from" set to 7.
     */
    @Override
    public void startNetworkDiagnoseWithPage(Activity activity, String url) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, NetworkDiagnoseActivity.class);
        intent.putExtra("from", 7);
        intent.putExtra("tag", url);
        activity.startActivity(intent);
    }

    /**
     * While a verification is running, observers at once get [1005, false, "", context, 100, ""],
     * laid out like the event 33 result array, and nothing new starts. The trace is sent in both
     * cases.
     */
    @Override
    public void startVerifyService(Activity activity, String verifyService, String action, String notifyUrl, String context) {
        if (isCaptchaing) {
            sdkObservers.notifyObservers(new Object[] { Integer.valueOf(1005), Boolean.valueOf(false), "", context,
                    Integer.valueOf(100), "" });
        } else {
            VerifyLauncher.getInstance().startVerify(activity, verifyService, action, notifyUrl, context, true, null);
        }
        traceLog("ver_service_s", "service_type=" + verifyService
                + ",ext=" + action + ",notify_url=" + notifyUrl + ",flag=" + context);
    }

    /**
     * Reverses init for whichever process this is, then detaches the application. The trace comes
     * first, while the binder may still be connected.
     */
    public final void unInit()
    {
        traceLog("sdk_un_init", "");

        if (isSDKProcess()) {
            shutdownSdkProcess();
        } else if (isMainProcess()) {
            releaseSdkProcess();
        }
        detachApplication();
    }

    @Override
    public void setAudit(boolean isAudit) {
        if (remoteService != null) {
            try {
                remoteService.setAudit(isAudit);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the local field, so it reaches the service only through the next
     * initCustomerService.
     */
    @Override
    public void setCustomerOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
        if(mCustomerServiceProxy!=null){
            mCustomerServiceProxy.setCustomerServiceListener(listener);
        }
    }

    @Override
    public void setIsGoogleAutoSignIn(boolean isAutoSignIn) {
        if (googleSignInHelper == null) {
            return;
        }
        BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
        if (m != null) {
            m.invoke("AutoSignIn", Boolean.valueOf(isAutoSignIn));
        }
    }

    /**
     * A null locale still reaches the superclass but goes no further. Otherwise the
     * customer-service proxy is updated, and the language and country are sent to the service or
     * kept as the pending locale.
     */
    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        if (locale != null) {
            if(mCustomerServiceProxy!=null){
                mCustomerServiceProxy.setLocale(locale);
            }
            if (remoteService != null) {
                try {
                    remoteService.setLocale(locale.getLanguage(), locale.getCountry());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                pendingConfig.applyLocale(true, locale);
            }
        }
    }

    /**
     * From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED accepts only broadcasts from
     * this app itself, which includes its SDK process. Older APIs use the two-argument form.
     */
    private static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Passes permission outcomes, real or synthesised, to the report center.
     */
    private void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if(reportCenter != null){
            reportCenter.reportPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses a Handler for the calling thread, so it has to run on a thread with a Looper. The
     * process is killed 600 ms after release.
     */
    private void exitSdkProcess() {
        releaseSdkProcess();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 600L);
    }

    /**
     * Sends the pending bundle, then the locale, then the orientation, and clears each one only
     * after its own binder call succeeds, so an item that failed stays pending for the next
     * connection. Queued tasks are then polled and run in FIFO order. A polled task is gone even
     * if it found the service null again. Example: with a pending locale and two queued tasks,
     * setLocale runs first, and only then do the two tasks run.
     */
    private void flushPendingConfig() {
        if (remoteService != null) {
            if (pendingConfig.hasBundle
                    && (pendingConfig.bundle != null)
                    && (!pendingConfig.bundle.isEmpty())) {
                try {
                    remoteService.setOuterConfig(pendingConfig.bundle);
                    pendingConfig.applyBundle(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (pendingConfig.hasLocale
                    && (pendingConfig.locale != null)) {

                try {
                    remoteService.setLocale(pendingConfig.locale.getLanguage(), pendingConfig.locale
                            .getCountry());
                    pendingConfig.applyLocale(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (pendingConfig.hasOrientation)
            {
                try
                {
                    remoteService.setOrientation(pendingConfig.orientation);
                    pendingConfig.applyOrientation(false, -1);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            Runnable pendingTask;
            while (((pendingTask = pendingTasks.poll()) != null)) {
                pendingTask.run();
            }
        }
    }

    /**
     * Looks up the first customer-service implementation by name on API 16 and above, and falls
     * back to the second on API 14 and above. The found class must extend CustomerServiceProxy; it
     * gets this instance as caller, the context and the current orientation. Every call builds a
     * new proxy and replaces any earlier one.
     */
    private void initCustomerService(Context paramContext) {
        Class customerSevicePlatform = null;
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                customerSevicePlatform = Class.forName("com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if ((customerSevicePlatform == null) && (Build.VERSION.SDK_INT >= 14)) {
            try {
                customerSevicePlatform = Class.forName("com.galnotra.sdk.base.customerservice.daike.DaikeCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if ((customerSevicePlatform != null) && (CustomerServiceProxy.class.isAssignableFrom(customerSevicePlatform))) {
            try {
                mCustomerServiceProxy = ((CustomerServiceProxy)customerSevicePlatform.newInstance());
                mCustomerServiceProxy.setCaller(this);
                mCustomerServiceProxy.init(paramContext);
                mCustomerServiceProxy.setOrientation(orientation);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a named trace at level 0 through reportTraceLog, so nothing happens while unbound.
     */
    private void traceLog(String paramString1, String paramString2)
    {
        reportTraceLog(paramString1, 0, paramString2);
    }

    /**
     * Sends an immediate "NewReg" report carrying the app uid as text, only when the current user
     * is marked newly registered.
     */
    private void reportNewRegUser(Context context){

        User user = queryCurrentUser();
        if (user != null) {
            if (user.userInfo.isNewReg()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(user.getAppUid());

                reportToLilithImmediate("NewReg", stringBuilder.toString());
            }
        }

    }
    /**
     * Sends the end-of-login report with the login type and the new-registration flag, then
     * records either a registration or a login in the local report center.
     */
    private void reportLoginSuccess(Context paramContext)
    {
        LLog.d("initReportCenter",  "lilithsdk handleLoginSuccess 11");
        User user = queryCurrentUser();
        if (user != null) {
            reportEndLogin(user.getLoginType().getLoginType(), "", "", user.userInfo.isNewReg());
            if (reportCenter != null) {
                LLog.d("initReportCenter",  "lilithsdk handleLoginSuccess 11" +  user.userInfo.isNewReg());
                if (user.userInfo.isNewReg()) {
                    reportCenter.reportRegister(user);
                } else {
                    reportCenter.reportLoginUser(user);
                }
            }
        }
    }

    /**
     * Sends the failure on the command action with type 1005 and error code 100.
     * SdkCommandReceiver has no case for 1005, so that receiver ignores it.
     */
    private void sendVerifyFailedBroadcast(Context paramContext, String paramString)
    {
        Intent localIntent = new Intent(ActionNames.SessionStorage.getOutsideDirName(paramContext));
        localIntent.putExtra("type", 1005);
        localIntent.putExtra("success", false);
        localIntent.putExtra("token", "");
        localIntent.putExtra("notify_result", "");
        localIntent.putExtra("error_code", 100);
        localIntent.putExtra("flag", paramString);
        paramContext.sendBroadcast(localIntent);
    }

    /**
     * Starts the device manager now, or queues the call until the service connects. Called from
     * reportOnCreate and PermissionResultHandler.
     */
    private void requestDeviceScore() {
        IRemoteService remoteService = getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.startDeviceManager();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                public void run() {
                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try {
                            mService.startDeviceManager();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Tells the service to start its workers; the event 35 dialog runs it for the "del" action.
     */
    private void onRemoteStartup()
    {
        try {
            if (remoteService != null) {
                remoteService.startWorkers();
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports to the local report center first, then to the service. The return value
     * reflects only the remote call, so true means it was sent to the service.
     */
    @Override
    public boolean report(String paramString1, String paramString2, String... paramVarArgs){
        if (reportCenter != null) {
            reportCenter.reportAllInMainProcess(paramString1, paramString2, paramVarArgs);
        }
        if (remoteService != null) {
            try {
                remoteService.reportEvent(paramString1, paramString2, paramVarArgs);
                return true;
            } catch (RemoteException e){
                e.printStackTrace();
            }

        }
        return false;

    }

    @Override
    public boolean report(int paramInt, String paramString1, String paramString2, String... paramVarArgs){
        if (reportCenter != null) {
            reportCenter.reportInMainProcess(paramInt, paramString1, paramString2, paramVarArgs);
        }
        if (remoteService != null) {
            try {
                remoteService.reportWithParams(paramInt, paramString1, paramString2, paramVarArgs);
                return true;
            } catch (RemoteException e){
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Both helpers use channel 15. The plain form passes a null second argument and the immediate
     * form passes "immediate".
     */
    @Override
    public boolean reportToLilith(String paramString, String... paramVarArgs) {
        return report(15, paramString, null, paramVarArgs);
    }

    @Override
    public boolean reportToLilithImmediate(String paramString, String... paramVarArgs) {
        return report(15, paramString, "immediate", paramVarArgs);
    }

    @Override
    public boolean reportWithRevenue(String paramString1, String paramString2, String paramString3, double paramDouble, String... paramVarArgs){
        LLog.d(LOG_TAG, "reportWithRevenue");
        if (reportCenter != null) {
            reportCenter.reportAllWithRevenueInMainProcess(paramString1, paramString2, paramString3, paramDouble, paramVarArgs);
        }
        if (remoteService != null) {
            try {
                remoteService.reportNamedRevenue(paramString1, paramString2, paramString3, paramDouble, paramVarArgs);
                return true;
            } catch (RemoteException e){
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    public boolean reportWithRevenue(int paramInt, String paramString1, String paramString2, String paramString3, double paramDouble, String... paramVarArgs){
        if (reportCenter != null) {
            reportCenter.reportWithRevenueInMainProcess(paramInt, paramString1, paramString2, paramString3, paramDouble, paramVarArgs);
        }
        if (remoteService != null) {
            try {
                remoteService.reportRevenue(paramInt, paramString1, paramString2, paramString3, paramDouble, paramVarArgs);
                return true;
            } catch (RemoteException e){
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Catches every Exception, not only RemoteException, so a trace can never throw into its
     * caller.
     */
    public void reportTraceLog(String paramString1, int paramInt, String paramString2)
    {
        if (remoteService != null)
        {
            try
            {
                remoteService.reportNamedValue(paramString1, paramInt, paramString2);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the report methods below, one binder call that returns true only when it was issued
     * without a RemoteException. None of these are queued.
     */
    public boolean reportBeginLogin(int loginType, String reportInfo)
	{
        if (remoteService != null)
        {
            try
            {
                remoteService.reportValue(loginType, reportInfo);
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportInit()
    {
        if (remoteService != null)
        {
            try
            {
                remoteService.reportActivate();
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportEndLogin(int loginType, String reportInfo, String errcode, boolean type)
    {
        if (remoteService != null)
        {
            try
            {
                remoteService.reportFlag(loginType, reportInfo, errcode, type);
                return true;
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportGetVersion()
    {
        if (remoteService != null)
        {
            try
            {
                remoteService.reportDeactivate();
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportPrePay()
    {
        if ((remoteService != null) )
        {
            try
            {
                remoteService.reportExit();
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportPaySuccess()
    {
        if (remoteService != null )
        {
            try
            {
                remoteService.reportResume();
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportPayFailed()
    {
        if (remoteService != null )
        {
            try
            {
                remoteService.reportPause();
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportDownload(String name, int size, String start, String end, boolean result)
    {
        if (remoteService != null )
        {
            try
            {
                remoteService.reportNamedFlag(name, size, start, end, result);
                return true;
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);
    }

    @Override
    public void reportOnCreate(Activity activity){
        reportOnCreate(activity, false);
    }

    /**
     * The superclass always gets the one-argument call. After that, a non-null activity gets a new
     * sign-in helper whose component 0 is handed the activity. The device-score request depends on
     * the permission path, the launch intent goes to notifyPayStart or is queued, and the report
     * center sees the creation.
     */
    @Override
    public void reportOnCreate(Activity activity, boolean skipPermissionCheck) {
        super.reportOnCreate(activity);
        this.activity = activity;
        if (activity != null) {
            googleSignInHelper = new GoogleSignInHelper();
            googleSignInHelper.attach(activity);
            googleSignInHelper.loadComponents();

            LLog.i("GoogleSignIn", "reportOnCreate getComponent");

            BaseModule m = (BaseModule)googleSignInHelper.getComponent(0);
            if (m != null) {
                m.invoke("initInActivity", activity);
            }
        }

        // Three paths: skipping the check requests the score at once; on API 29 and above the
        // score is requested and a granted READ_PHONE_STATE result is synthesised for code 1024;
        // on older APIs the permission is asked for only the first time, tracked by a stored flag.
        if (skipPermissionCheck) {
            requestDeviceScore();
        } else if (Build.VERSION.SDK_INT > 28) {
            requestDeviceScore();
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
            dispatchPermissionResult(1024, new String[] { "android.permission.READ_PHONE_STATE" }, new int[] { 0 });
        } else {
            SharedPreferences sp = activity.getSharedPreferences("lilithchat_sdk.prefs",
                    Context.MODE_PRIVATE);
            boolean isFirst = sp.getBoolean("permission_tag", true);
            if (isFirst) {

                // A false return is taken to mean no dialog is pending, so the score is requested
                // here. Otherwise PermissionResultHandler requests it when the result arrives.
                boolean check = PermissionManager.getInstance().requestPermissions(activity, 20030, new String[] { "android.permission.READ_PHONE_STATE" }, new PermissionResultHandler());
                if (!check) {
                    requestDeviceScore();
                }

                // The flag is written whatever the request returned, so the prompt is tried at
                // most once per install.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("permission_tag", false);
                editor.apply();
            } else {
                requestDeviceScore();

                LLog.e(LOG_TAG, "弹过一次了");
            }
        }

        // Runs for every call, including one with a null activity.
        JniBridge.onActivityCreated(activity);
        final Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        IRemoteService mService = getRemoteService();
        if (mService != null) {
            try {
                mService.notifyPayStart(extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                public void run() {

                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try {
                            mService.notifyPayStart(extras);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        if (reportCenter != null) {
            reportCenter.reportActivityCreated(activity);
        }
    }

    /**
     * The bundle carries the activity's current intent, while the new intent argument goes only to
     * the superclass and the report center.
     */
    @Override
    public void reportOnNewIntent(Activity activity, Intent intent)
    {
        super.reportOnNewIntent(activity, intent);
        final Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        IRemoteService mService = getRemoteService();
        if (mService != null) {
            try
            {
                mService.notifyPaySuccess(extras);
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                public void run() {

                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try
                        {
                            mService.notifyPaySuccess(extras);
                        }catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (reportCenter != null) {
            reportCenter.reportActivityNewIntent(activity, intent);
        }
    }

    /**
     * The binder call is made on a new thread so the activity's pause is not held up. If the
     * service is unbound at that moment, the worker thread queues a task that resends the same
     * bundle later.
     */
    @Override
    public void reportPause(final Activity paramActivity)
    {
        super.reportPause(paramActivity);

        if (reportCenter != null) {
            reportCenter.onPauseMainProcess(paramActivity);
        }
        new Thread()
        {
            public void run()
            {
                super.run();
                final Bundle localBundle = new Bundle();
                if (paramActivity != null) {
                    localBundle.putParcelable("intent", paramActivity.getIntent());
                }
                IRemoteService localIRemoteService = getRemoteService();
                if (localIRemoteService != null)
                {
                    try
                    {
                        localIRemoteService.notifyPayPending(localBundle);
                    }catch (RemoteException localRemoteException)
                    {
                        localRemoteException.printStackTrace();
                    }

                }
                else
                {
                    pendingTasks.offer(new Runnable()
                    {
                        public void run()
                        {
                            IRemoteService mService = getRemoteService();
                            if (mService != null) {
                                try
                                {
                                    mService.notifyPayPending(localBundle);
                                }catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The resumed activity is recorded before the worker thread starts, so broadcasts handled
     * right after this call can already use it.
     */
    @Override
    public void reportResume(final Activity paramActivity)
    {
        super.reportResume(paramActivity);

        if (reportCenter != null) {
            reportCenter.onResumeMainProcess(paramActivity);
        }

        resumedActivityRef = new WeakReference(paramActivity);
        new Thread() {
            public void run() {
                super.run();
                final Bundle localBundle = new Bundle();
                if (paramActivity != null) {
                    localBundle.putParcelable("intent", paramActivity.getIntent());
                }
                IRemoteService localIRemoteService = getRemoteService();
                if (localIRemoteService != null) {
                    try
                    {
                        localIRemoteService.notifyPayFinished(localBundle);
                    } catch (RemoteException localRemoteException) {
                        localRemoteException.printStackTrace();
                    }
                }
                else
                {
                    pendingTasks.offer(
                            new Runnable()
                            {
                                public void run()
                                {
                                    IRemoteService mService = getRemoteService();
                                    if (mService != null) {
                                        try
                                        {
                                            mService.notifyPayFinished(localBundle);
                                        }catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            }
        }.start();
    }

    /**
     * Not queued: role updates made before connection are dropped. A null role leaves the
     * "roleInfo" key out of the bundle.
     */
    @Override
    public void reportRoleInfo(Activity activity, int status, RoleInfo roleInfo) {
        final Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        if (roleInfo != null) {
            extras.putSerializable("roleInfo", roleInfo);
        }
        IRemoteService mService = getRemoteService();
        if (mService != null) {
            try {
                mService.updateRoleInfo(status, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same send-or-queue pattern as reportOnCreate, using notifyPayReset.
     */
    @Override
    public void reportStart(Activity activity)
    {
        super.reportStart(activity);
        final Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        IRemoteService mService = getRemoteService();
        if (mService != null) {
            try
            {
                mService.notifyPayReset(extras);
            }catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            pendingTasks.offer(new Runnable()
            {
                public void run()
                {
                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try
                        {
                            mService.notifyPayReset(extras);
                        }catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same send-or-queue pattern, using notifyPayFailed.
     */
    @Override
    public void reportStop(Activity activity)
    {
        super.reportStop(activity);
        final Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        IRemoteService mService = getRemoteService();
        if (mService != null) {
            try
            {
                mService.notifyPayFailed(extras);
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                public void run() {

                    IRemoteService mService = getRemoteService();
                    if (mService != null) {
                        try
                        {
                            mService.notifyPayFailed(extras);
                        }catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void saveExtraInfo(Bundle userInfo) {
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.saveExtraInfo(userInfo);
        }
    }

    /**
     * Returns 0 when there is no customer-service proxy.
     */
    @Override
    public int getUnreadMsgCount(){
        int count = 0;
        if (mCustomerServiceProxy != null) {
            count = mCustomerServiceProxy.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Handles requests from the SDK process for work that needs the resumed activity in the main
     * process. It acts only on types 1000, 1002, 1004 and 1010 and ignores any other type.
     */
    public final class SdkCommandReceiver extends BroadcastReceiver
    {
        public SdkCommandReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = ActionNames.SessionStorage.getOutsideDirName(context);
            // Checks the action again, since the intent could arrive with a different action.
            if ((action == null) || (!action.equals(intent.getAction()))) {
                return;
            }
            int type = intent.getIntExtra("type", -1);
            LLog.i(LilithSDK.LOG_TAG, "onReceive: " + type);

            switch (type)
            {
                case 1000:
                    if (resumedActivityRef == null) {
                        return;
                    }
                    LilithSDK.this.startBindAccount(resumedActivityRef.get());
                    break;
                case 1002:
                    if (resumedActivityRef == null) {
                        return;
                    }
                    LilithSDK.this.startPhoneVerify(resumedActivityRef.get());
                    break;
                // Needs the "verify_service_type" extra. The "context" extra goes in the action
                // position and the "flag" extra in the context position. While a verification is
                // running, a failure broadcast goes back instead.
                case 1004:
                    if ((resumedActivityRef != null) &&
                            (intent.hasExtra("verify_service_type")))
                    {
                        String paramString1 = intent.getStringExtra("verify_service_type");
                        String url = intent.getStringExtra("notify_url");
                        String mParam = intent.getStringExtra("context");
                        String context_ = intent.getStringExtra("flag");
                        if (LilithSDK.this.isCaptchaing) {
                            sendVerifyFailedBroadcast(context, context_);
                        } else {
                            VerifyLauncher.getInstance().startVerify(resumedActivityRef.get(), paramString1, mParam, url, context_, true, null);
                        }
                    }
                    break;
                // The "diagnose_showPage" flag picks the page activity, which takes only the
                // config, over the service path, which also takes the tag.
                case 1010:
                    if (resumedActivityRef != null) {
                        String diagnose_config = intent.getStringExtra("diagnose_config");
                        String diagnose_tag = intent.getStringExtra("diagnose_tag");
                        boolean diagnose_page = intent.getBooleanExtra("diagnose_showPage", false);
                        if (diagnose_page) {
                            LilithSDK.this.startNetworkDiagnoseWithPage(resumedActivityRef.get(), diagnose_config);
                        } else {
                            LilithSDK.this.startNetworkDiagnoseWithConfig(resumedActivityRef.get(), diagnose_config, diagnose_tag);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Turns SDK-process broadcasts into observer events and local actions. Each case reads its own
     * extras, and the Object[] it sends starts with the type, so observers have to know each
     * type's layout.
     */
    public final class SdkEventReceiver extends BroadcastReceiver {
        public SdkEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = ActionNames.SessionStorage.getSdkDirName(context);
            if(action==null||!action.equals(intent.getAction())){
                return;
            }
            final int receiverType = intent.getIntExtra("type", -1);
            LLog.i(LilithSDK.LOG_TAG, "onReceive: " + receiverType);
            switch (receiverType){
               // Login result. The customer-service proxy is created first, on failure too. A
               // failure needs the "success" extra to be present and false; when that extra is
               // absent the login counts as successful. Success sends [3, uid, token, login type,
               // ip], where ip is "" when the user info or its address is missing, and then checks
               // for a new registration.
               case 3:
                        initCustomerService(context);
                        if(intent.hasExtra("success")&&!intent.getBooleanExtra("success", false)){
                            sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                    Boolean.valueOf(false), intent.getSerializableExtra("login_type"),
                                    Integer.valueOf(intent.getIntExtra("", -1))});
                            return;
                        }

                       UserInfo userInfo = queryCurrentUserInfo();
                       String uip = "";
                       if (userInfo != null && !TextUtils.isEmpty(userInfo.getIp())) {
                           uip = userInfo.getIp();
                       }

                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                        Long.valueOf(intent.getLongExtra("uid", 0L)),
                                        intent.getStringExtra("token"),
                                        intent.getSerializableExtra("login_type"), uip});
                        reportNewRegUser(context);
                   break;
                // Sends the success flag, uid, token and login type; missing numbers default to
                // false and 0.
                case 4:
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                            Boolean.valueOf(intent.getBooleanExtra("success", false)),
                            Long.valueOf(intent.getLongExtra("uid", 0L)),
                            intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                    break;
                // Payment result. Observers are told first, then the pay success or pay failure
                // report is sent; the early return on success behaves the same as break.
                case 5:
                    sdkObservers.notifyObservers(new Object[]{

                            Integer.valueOf(receiverType),
                            Boolean.valueOf(intent.getBooleanExtra("success", false)),
                            Integer.valueOf(intent.getIntExtra("price", 0)),
                            intent.getStringExtra("item_id"), intent.getSerializableExtra("pay_type")});

                    if (intent.getBooleanExtra("success", false)) {
                        reportPaySuccess();
                        return;
                    }
                    reportPayFailed();

                    break;
                case 9:
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType)});
                    break;
                // Same failure rule as type 3, but the success array has no ip and no
                // customer-service proxy is created.
                case 6:
                    if(intent.hasExtra("success")&&!intent.getBooleanExtra("success", false)){
                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                Boolean.valueOf(false), intent.getSerializableExtra("login_type"),
                                Integer.valueOf(intent.getIntExtra("", -1))});
                        return;
                    }

                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                Long.valueOf(intent.getLongExtra("uid", 0L)),
                                intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});

                    break;
                // Sent only when the "region" extra is present, though its value may still be
                // null.
                case 7:
                    if (intent.hasExtra("region")) {
                        String region = intent.getStringExtra("region");

                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType), region});
                    }
                    break;
                case 17:
                    String phoneNum = intent.getStringExtra("phone_num");

                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType), phoneNum});
                    break;
                // Shows a dialog only while a resumed activity is known. The positive button opens
                // the order-abnormity conversation when a customer-service proxy exists, and the
                // negative button only closes the dialog.
                case 18:
                    if (resumedActivityRef != null) {
                        AlertDialog orderAbnormalDialog = DialogFactory.createBuilder((Context)resumedActivityRef.get())
                                .setCancelable(true)
                                .setMessage(R.string.lilith_sdk_order_abnormal_to_daike)
                                .setPositiveButton(R.string.lilith_sdk_hite_contact, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (resumedActivityRef.get() instanceof Activity) {
                                            if (mCustomerServiceProxy != null) {
                                                mCustomerServiceProxy.showConversationWithOrderAbnormity(resumedActivityRef.get());
                                            }
                                        }
                                    }
                                }).setNegativeButton(R.string.lilith_sdk_hint_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        orderAbnormalDialog.setCanceledOnTouchOutside(false);
                        orderAbnormalDialog.show();
                        orderAbnormalDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        orderAbnormalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                    }
                    break;
                // Failure sends [12, false, code, err_msg] and success sends [12, true], so the
                // array length shows which one it is.
                case 12:
                    if(!intent.getBooleanExtra("success", false)){
                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                Boolean.valueOf(intent.getBooleanExtra("success", false)),
                                Integer.valueOf(intent.getIntExtra("", 0)),
                                intent.getStringExtra("err_msg")});
                    }else{
                        sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                                Boolean.valueOf(intent.getBooleanExtra("success", true))});
                    }
                    break;
                case 11:
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                            Integer.valueOf(intent.getIntExtra("price", 0))});

                    break;
                case 40:
                    reportLoginSuccess(context);
                    break;
                // The agreement is stored with commit, so a later showPrivacyShowDialog sees it at
                // once. The callback gets agree once and is then cleared, so a second event 45
                // only notifies observers.
                case 45:
                    if (protocolCallback != null) {
                        if (privacyActivityRef != null) {
                            SharedPreferences.Editor editor = privacyActivityRef.get().getSharedPreferences("com.galnotra.lilithsdk.privacy_tag", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("IS_SHOWED_PROTOCOL", true);
                            editor.commit();
                        }
                        protocolCallback.agree();
                        protocolCallback = null;
                    }
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType)});
                    break;
                // Resets the stored agreement, so the prompt opens again next time. The callback
                // is told about the refusal but stays set, and a later event 45 can still call
                // agree.
                case 23:
                    //don't agree

                    SharedPreferences.Editor editor = context.getSharedPreferences("com.galnotra.lilithsdk.privacy_tag", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("IS_SHOWED_PROTOCOL", false);
                    editor.commit();
                    if (protocolCallback != null) {
                        protocolCallback.disAgree();
                    }
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType)});
                    break;
                case 15:
                    String getPlate = intent.getStringExtra("name");
                    String getId  = intent.getStringExtra("account");
                    sdkObservers.notifyObservers(new Object[]{
                       Integer.valueOf(receiverType), getPlate, getId});
                    break;
                // Both types close the shared notice dialog if one is up before observers are
                // told.
                case 8:
                case 16:
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType)});
                    break;
                case 21:
                    sdkObservers.notifyObservers(new Object[]{
                        Integer.valueOf(receiverType), Boolean.valueOf(intent.getBooleanExtra("gee_test", false))});
                    break;
                case 19:
                case 20:
                    sdkObservers.notifyObservers(new Object[]{
                        Integer.valueOf(receiverType), intent.getStringArrayExtra("goods_skus")});
                    break;

                case 2:
                    exitSdkProcess();
                    break;
                // Type 28 falls through into the type 27 code. Trace for 28: lastPageType becomes
                // "ChildrenForbiddenTime" and the customer service is set up; the 27-only
                // assignment is skipped; the message is the not-logged-in one because receiverType
                // is not 27. Both types build the same switch intent with from_state 27.
                case 28:
                   lastPageType = "ChildrenForbiddenTime";
                   initCustomerService(context);
                case 27:
                    if (receiverType == 27) {
                        lastPageType = "ChildrenTimeout";
                    }
                    Activity childrenNoticeActivity = null;
                    if (resumedActivityRef != null) {
                        childrenNoticeActivity = resumedActivityRef.get();
                    }
                    // Nothing is shown and no trace is sent unless a resumed activity exists and
                    // is not finishing.
                    if ((childrenNoticeActivity != null) && (!childrenNoticeActivity.isFinishing())) {
                        String abuseNoticeChildrenTimeout;
                        if (receiverType == 27) {
                            abuseNoticeChildrenTimeout = childrenNoticeActivity.getString(R.string.lilith_sdk_abuse_prevention_notice_children_timeout);
                        } else {
                            abuseNoticeChildrenTimeout = childrenNoticeActivity.getString(R.string.lilith_sdk_abuse_prevention_notice_children_notlogin_thistime);
                        }
                        String go_switch = childrenNoticeActivity.getString(R.string.lilith_sdk_go_switch);
                        String quit_confirm = childrenNoticeActivity.getString(R.string.lilith_sdk_quit_confirm);
                        AlertDialog.Builder childrenNoticeBuilder = DialogFactory.createBuilder(childrenNoticeActivity).setCancelable(false).setMessage(abuseNoticeChildrenTimeout).setNegativeButton(go_switch, new DialogInterface.OnClickListener() {
                            // Opens the switch activity, looked up by name, on the resumed
                            // activity. The click is traced whether or not the class exists.
                            public void onClick(DialogInterface dialog, int which) {
                                Class uiLessDomesticSwitchActivityClazz = null;
                                try {
                                    uiLessDomesticSwitchActivityClazz = Class.forName("com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity");
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (uiLessDomesticSwitchActivityClazz != null) {
                                    Intent switchIntent = new Intent((Context)resumedActivityRef.get(), uiLessDomesticSwitchActivityClazz);
                                    switchIntent.putExtra("from_state", 27);
                                    switchIntent.putExtra("from", 5);
                                    resumedActivityRef.get().startActivity(switchIntent);
                                }
                                traceLog("click_heartbeat_switch_account", "");
                            }
                        }).setPositiveButton(quit_confirm, new DialogInterface.OnClickListener() {
                            // Asks the SDK process to die after 300 ms, then releases this process
                            // and kills it after 600 ms.
                            public void onClick(DialogInterface dialog, int which) {
                                traceLog("click_heartbeat_confirm", "");
                                LilithSDK.getInstance().killSDKProcess(300L);
                                exitSdkProcess();
                            }
                        });
                        if ((childrenNoticeDialog != null) && (childrenNoticeDialog.isShowing())) {
                            childrenNoticeDialog.dismiss();
                        }
                        childrenNoticeDialog = childrenNoticeBuilder.create();
                        childrenNoticeDialog.setCanceledOnTouchOutside(false);
                        childrenNoticeDialog.show();

                        traceLog("page_heartbeat", "type=" + lastPageType);
                    }
                    break;
                // The guest-time notice uses the shared noticeDialog, so it replaces any event 35
                // alert that is up.
                case 26:
                    Activity guestNoticeActivity = null;
                    if (resumedActivityRef != null) {
                        guestNoticeActivity = resumedActivityRef.get();
                    }
                    if ((guestNoticeActivity != null) && (!guestNoticeActivity.isFinishing())) {

                        String abuseNoticeGuestTimeout =
                                guestNoticeActivity.getString(R.string.lilith_sdk_abuse_prevention_notice_to_identify);

                        String go_switch = guestNoticeActivity.getString(R.string.lilith_sdk_go_switch);
                        String quit_confirm = guestNoticeActivity.getString(R.string.lilith_sdk_quit_confirm);
                        AlertDialog.Builder noticeDialogBuilder = DialogFactory.createBuilder(guestNoticeActivity).setCancelable(false).setMessage(abuseNoticeGuestTimeout).setNegativeButton(go_switch, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Class uiLessDomesticSwitchActivityClazz = null;
                                try {
                                    uiLessDomesticSwitchActivityClazz = Class.forName("com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity");
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (uiLessDomesticSwitchActivityClazz != null) {
                                    Intent switchIntent = new Intent((Context)resumedActivityRef.get(), uiLessDomesticSwitchActivityClazz);
                                    switchIntent.putExtra("from_state", 26);
                                    switchIntent.putExtra("from", 5);
                                    resumedActivityRef.get().startActivity(switchIntent);
                                }
                                traceLog("click_heartbeat_switch_account", "");
                            }
                        }).setPositiveButton(quit_confirm, new DialogInterface.OnClickListener() {
                            // Opens the identify activity, looked up by name, only when the class
                            // loads and the current user info says the user is not identified. In
                            // any other case the click only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                Class uiLessDomesticIdentifyActivityClazz = null;
                                try {
                                    uiLessDomesticIdentifyActivityClazz = Class.forName("com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity");
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                UserInfo userinfo = queryCurrentUserInfo();
                                if ((uiLessDomesticIdentifyActivityClazz != null) && (userinfo != null) && (!userinfo.isIdentified())) {
                                    Intent switchIntent = new Intent((Context)resumedActivityRef.get(), uiLessDomesticIdentifyActivityClazz);
                                    switchIntent.putExtra("from_state", 26);
                                    switchIntent.putExtra("from", 5);
                                    resumedActivityRef.get().startActivity(switchIntent);
                                }
                            }
                        });
                        if ((noticeDialog != null) && (noticeDialog.isShowing())) {
                            noticeDialog.dismiss();
                        }
                        noticeDialog = noticeDialogBuilder.create();
                        noticeDialog.setCanceledOnTouchOutside(false);
                        noticeDialog.setCancelable(false);
                        noticeDialog.show();
                        traceLog("page_heartbeat", "type=GuestTimeout");
                    }
                    break;
                // Creates the customer-service proxy and passes the uid on as a string, which may
                // be null.
                case 24:
                    initCustomerService(context);
                    String uid = intent.getStringExtra("uid");


                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType), uid});
                    break;
                // The path is read only on success, so a failed result sends "" and never a
                // leftover value.
                case 25:
                    boolean qrSuccess = intent.getBooleanExtra("success", false);
                    String qrPath = qrSuccess ? intent.getStringExtra("qrcode_inside_path") : "";
                    sdkObservers.notifyObservers(new Object[]{Integer.valueOf(receiverType),
                            Boolean.valueOf(qrSuccess), qrPath});
                    break;
                // A missing "success" extra sets the flag to false, which lets new verifications
                // start.
                case 34:
                    isCaptchaing = intent.getBooleanExtra("success", false);
                    break;
                // Observers are told only when the score is non-empty, but the trace is sent in
                // every case, even with a null score.
                case 1006:
                    String deviceScore = intent.getStringExtra("device_score");
                    if (!TextUtils.isEmpty(deviceScore)) {
                        sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType),
                                Boolean.valueOf(intent.getBooleanExtra("success", false)), deviceScore });
                    }

                    traceLog("dec_soc_g", "deviceScore=" + deviceScore);

                    break;
                // Defaults when an extra is missing are guest true, identified false, bound mobile
                // false and domestic true. Nothing is stored unless a resumed activity is known,
                // and commit writes at once.
                case 29:  //save bind user info
                    boolean isGuest = intent.getBooleanExtra("isGuest", true);
                    boolean isIdentified = intent.getBooleanExtra("isIdentified", false);
                    boolean isBindMobile = intent.getBooleanExtra("isBindMobile", false);
                    boolean isDomestic = intent.getBooleanExtra("isDomestic", true);
                    if (resumedActivityRef != null) {
                        LLog.d("USER_BIND_INFO", "save data to sp ,isGuest--->" + isGuest + ",isIdentified-->" + isIdentified + ",isBindMobile-->" + isBindMobile + ",isDomestic-->" + isDomestic);
                        SharedPreferences.Editor localEditor = resumedActivityRef.get().getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Context.MODE_PRIVATE).edit();
                        localEditor.putBoolean("isGuest", isGuest);
                        localEditor.putBoolean("isIdentified", isIdentified);
                        localEditor.putBoolean("isBindMobile", isBindMobile);
                        localEditor.putBoolean("isDomestic", isDomestic);
                        localEditor.commit();
                    }
                    break;
                // A message dialog that cannot be cancelled, with at most one button chosen by the
                // "action" extra: "quit" ends both processes, "del" restarts the remote workers, a
                // valid URL opens a VIEW intent, and "none" shows no button. Any other action
                // still gets a button, with a null listener, which only closes the dialog.
                case 35:
                    if (resumedActivityRef == null) {
                        return;
                    }
                    if (!resumedActivityRef.get().isFinishing())
                    {
                        String alert_msg = intent.getStringExtra("alert_msg");
                        String negative_title = intent.getStringExtra("negative_title");
                        final String alertAction = intent.getStringExtra("action");

                        DialogInterface.OnClickListener oneButtonListener = null;

                        AlertDialog.Builder builder = DialogFactory.createBuilder((Context)resumedActivityRef.get())
                                .setCancelable(false).setMessage(alert_msg);
                        if ("quit".equals(alertAction)) {
                            oneButtonListener = new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    LilithSDK.this.killSDKProcess(0L);
                                    exitSdkProcess();
                                }
                            };
                        } else if ("del".equals(alertAction)) {
                            oneButtonListener = new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    LilithSDK.this.onRemoteStartup();
                                }
                            };
                        } else if (!"none".equals(alertAction)) {
                            if (DialogFactory.isValidUrl(alertAction)) {
                                oneButtonListener = new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse(alertAction));
                                        intent.setAction("android.intent.action.VIEW");
                                        resumedActivityRef.get()
                                                .startActivity(intent);
                                    }
                                };
                            }
                        }
                        // "none" shows the message without a button
                        if (!"none".equals(alertAction)) {
                            builder.setNegativeButton(negative_title, oneButtonListener);
                        }
                        if ((noticeDialog != null) && (noticeDialog.isShowing())) {
                            noticeDialog.dismiss();
                        }
                        noticeDialog = builder.create();
                        noticeDialog.setCanceledOnTouchOutside(false);
                        noticeDialog.setCancelable(false);
                        noticeDialog.show();
                    }
                    break;
                // A missing, empty or literal "null" token or reason becomes "". The flag defaults
                // to "" and the error code to 0, so the array always has six items, like the
                // busy-verification array.
                case 33:
                    boolean success = intent.getBooleanExtra("success", false);
                    String codeToken;
                    if (!intent.hasExtra("token")
                            || TextUtils.isEmpty(codeToken = intent.getStringExtra("token")) || "null".equals(codeToken)) {
                        codeToken = "";
                    }
                    String codeFailedReason;
                    if (!intent.hasExtra("notify_result")
                            || TextUtils.isEmpty(codeFailedReason = intent.getStringExtra("notify_result")) || "null".equals(codeFailedReason)) {
                        codeFailedReason = "";
                    }
                    String contextParam = "";
                    if (intent.hasExtra("flag")) {
                        contextParam = intent.getStringExtra("flag");
                    }
                    int codeError_code = 0;
                    if (intent.hasExtra("error_code")) {
                        codeError_code = intent.getIntExtra("error_code", 0);
                    }
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType),
                            Boolean.valueOf(success), codeToken, contextParam, Integer.valueOf(codeError_code), codeFailedReason });
                    break;
                // A missing count is sent as 0.
                case 36:
                    int count = intent.getIntExtra("count", 0);
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType), Integer.valueOf(count) });
                    break;
                // Passes the diagnosis order number, response and tag on unchanged, any of which
                // may be null.
                case 42:
                    String deviceOrderNo = intent.getStringExtra("diagnose_orderNo");
                    String deviceResponse = intent.getStringExtra("diagnose_response");
                    String deviceTag = intent.getStringExtra("diagnose_tag");
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType),
                            deviceOrderNo, deviceResponse, deviceTag });
                    break;
                // Progress defaults to 0 and comes before the tag in the array.
                case 43:
                    String progressTag = intent.getStringExtra("diagnose_tag");
                    int progress = intent.getIntExtra("diagnose_progress", 0);
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType),
                            Integer.valueOf(progress), progressTag });
                    break;
                case 44:
                    String tag = intent.getStringExtra("diagnose_tag");
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType), tag });
                    break;
                case 41:
                    String errorReason = intent.getStringExtra("diagnose_error");
                    String errorTag = intent.getStringExtra("diagnose_tag");
                    sdkObservers.notifyObservers(new Object[] { Integer.valueOf(receiverType),
                            errorReason, errorTag });
                    break;
                // Not given to observers: the download figures go only to reportDownload, which
                // does nothing when unbound.
                case 22:
                    String fileName = intent.getStringExtra("fileName");
                    int size = intent.getIntExtra("fileSize", 0);
                    String startTime = intent.getStringExtra("startTime");
                    String endTime = intent.getStringExtra("endTime");
                    boolean downloadResult = intent.getBooleanExtra("result", false);

                    reportDownload(fileName, size, startTime, endTime, downloadResult);
                    break;

            }

        }
    }
    /**
     * Each value has a separate has* flag, so "never set" can be told apart from a value that
     * looks like the default. The setters are synchronized with each other, and flushPendingConfig
     * reads the fields directly.
     */
    public final class PendingConfig
    {
        public boolean hasLocale = false;
        public Locale locale = null;
        public boolean hasOrientation = false;
        public int orientation = -1;
        public boolean hasBundle = false;
        public Bundle bundle = null;

        public PendingConfig()
        {

        }
        /**
         * Clearing sets hasOrientation to false and the stored value back to -1.
         */
        private synchronized void applyOrientation(boolean set, int orientation_)
        {
            hasOrientation = set;
            if (set) {
                orientation = orientation_;
            } else {
                orientation = -1;
            }
        }

        /**
         * Clearing drops the stored bundle reference as well as the flag.
         */
        private synchronized void applyBundle(boolean set, Bundle bundle_)
        {
            hasBundle = set;
            if (set) {
                bundle = bundle_;
            } else {
                bundle = null;
            }
        }

        /**
         * Clearing drops the stored locale as well as the flag.
         */
        private synchronized void applyLocale(boolean set, Locale locale_)
        {
            hasLocale = set;
            if (set) {
                locale = locale_;
            } else {
                locale = null;
            }
        }
    }

    /**
     * Acts only on request code 20030, the one used by reportOnCreate. It requests the device
     * score whatever the outcome and passes the real grant results to the report center.
     */
    public class PermissionResultHandler implements PermissionManager.PermissionResultListener
    {
        public PermissionResultHandler()
        {

        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults)
        {
            if (requestCode == 20030) {
                requestDeviceScore();
                dispatchPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }
}
