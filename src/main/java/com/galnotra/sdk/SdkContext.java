/*
 * Holds the SDK's process-wide runtime. It is a lazily created singleton that loads configuration
 * from app metadata and a local properties file into a Bundle, starts a fixed set of components,
 * and exposes them through getters that refuse access while the state is STATE_IDLE. On its first
 * call from STATE_IDLE, init installs a crash-logging handler, reads config, starts the components
 * and moves to STATE_CREATED; initWithContext then runs on every call. destroy moves to
 * STATE_DESTROYED and stops the components. Threads can block in awaitReady until setState signals
 * STATE_CREATED under stateLock. HTTP result callbacks wait in a map under generated
 * "<millis>_<seq>" keys, and events reach observers as arrays whose first element is the event
 * type.
 */
package com.galnotra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.Toast;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All runtime state lives on one shared instance, reached through getInstance.
 */
public class SdkContext {
    public static final String TAG = "SDKRuntime";

    /**
     * Values of state. init runs its one-time setup only from STATE_IDLE, so after destroy has set
     * STATE_DESTROYED a later init skips that setup and only repeats initWithContext.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_DESTROYED = 2;

    /**
     * Month-day plus milliseconds pattern, set to the device's default time zone when the class
     * loads.
     */
    public static final SimpleDateFormat DATE_FORMAT;

    /**
     * Key lists read by loadAppConfig: each metadata key is copied as a non-empty string, each
     * boolean key as a boolean, each trace key as a positive int, always under the same key in
     * writableConfig.
     */
    public static final String[] META_DATA_KEYS;
    public static final String[] BOOL_CONFIG_KEYS;
    public static final String[] TRACE_CONFIG_KEYS;

    /**
     * Set by initWithContext, while getContext reads contextRef instead; getContext returns null
     * before init or once the weakly held Context has been collected.
     */
    public Context appContext;
    public WeakReference<Context> contextRef;
    /**
     * Toggled only through setAudit and read through getAudit.
     */
    public boolean audit = false;

    /**
     * Whether trace and error logs go up to the log service; the server switches it on
     * ("upload_sdk_sls").
     */
    public boolean sdkReportSLS = false;
    public boolean sdkDebugReportSLS = false;

    public boolean pendingInit = false;
    public boolean autoInit = true;

    /**
     * Fetched from managerCenter by id 2 in init and cast there; its onCreate runs after every
     * other component's, and its init runs at the end of initReportCenter.
     */
    public EulaVersionChecker primaryModule;

    /**
     * The default handler that was installed before init replaced it; crashLogHandler passes each
     * crash on to it after logging.
     */
    public Thread.UncaughtExceptionHandler originalCrashHandler;
    /**
     * Registered with the Context in init and initWithContext and unregistered in destroy.
     */
    public NetworkReceiver networkReceiver;
    public LogReceiver logReceiver;

    /**
     * Created in init after the components have started, so it stays null until the first init.
     */
    public SdkHelper helper;

    /**
     * Guards state changes; awaitReady waits on stateCondition, which setState signals only for
     * STATE_CREATED.
     */
    public final Lock stateLock = new ReentrantLock();
    public final Condition stateCondition = this.stateLock.newCondition();

    /**
     * writableConfig is filled from app metadata and the local file, and getWritableConfig hands
     * it out live. outerConfig only grows through setOuterConfig merges, and getOuterConfig
     * returns copies of it.
     */
    public final Bundle writableConfig = new Bundle();
    public final Bundle outerConfig = new Bundle();

    /**
     * Volatile so that the getters, which check for STATE_IDLE without taking stateLock, see the
     * value written in setState.
     */
    public volatile int state = STATE_IDLE;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    public static volatile SdkContext INSTANCE = null;

    /**
     * Receives the outcome of requestQrCode: code 0 with the code string or saved file path on
     * success, code -1 with an empty string on failure.
     */
    public interface QrCodeCallback {
        void onQrCodeResult(SdkResult<String> result);
    }

    /**
     * callbackLock makes key generation in registerCallback atomic with removals, so two
     * registrations in the same millisecond cannot both pick the same sequence number. Each entry
     * in pendingCallbacks is removed by invokeCallback after it runs, or by removeCallback.
     */
    public final Lock callbackLock = new ReentrantLock();
    public final Map<String, HttpResultCallback> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Installed as the process default handler in init. It logs the thread id and name with the
     * throwable, then hands the crash to the saved original handler; when none was saved, the
     * crash is only logged.
     */
    public final Thread.UncaughtExceptionHandler crashLogHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // A null thread is logged with id 0 and an empty name.
            long id = 0;
            String name = "";
            if (t != null) {
                id = t.getId();
                name = t.getName();
            }
            LLog.crash(id, name + " = ", e);

            if (originalCrashHandler != null) {
                originalCrashHandler.uncaughtException(t, e);
            }
        }
    };

    /**
     * Created together with the instance. init starts these with onCreate in its own order, and
     * destroy stops most of them with onDestroy.
     */
    public HttpClient httpsEngine = new HttpClient();
    /**
     * Observers added through the addListener methods receive the arrays built by dispatchEvent
     * and by NetworkReceiver; destroy clears them all.
     */
    public WeakObserverList eventDispatcher = new WeakObserverList();
    public ThreadManager threadManager = new ThreadManager();
    public HandlerCenter handlerCenter = new HandlerCenter();
    public ManagerFactory managerCenter = new ManagerFactory();
    public DbHelperCenter dbHelperCenter = new DbHelperCenter();
    public ReporterCenter reporterCenter = new ReporterCenter();
    public final WorkerCenter workerCenter = new WorkerCenter();
    public EventRecorder eventRecorder = new EventRecorder();
    public PullGameVoucher pullGameVoucher = new PullGameVoucher();
    // the network diagnoser and the URLs that the game adds for it
    public LifecycleComponents lifecycleComponents = new LifecycleComponents();

    static {
        // Builds the shared date format in the default time zone once, at class load.
        synchronized (SdkContext.class) {
            DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        }
        // Read as strings. Empty or missing values are never stored. The app id at
        // lilith_sdk_qq_app_id is normalised after the loops in loadAppConfig.
        META_DATA_KEYS = new String[]{
                "lilith_sdk_game_id",
                "lilith_sdk_wechat_app_id",
                "lilith_sdk_qq_app_id",
                "lilith_sdk_payssion_api_key",
                "lilith_sdk_talking_data_app_id",
                "lilith_sdk_weibo_app_key", "lilith_sdk_weibo_redirect_url",
                "lilith_sdk_google_server_client_id",
                "lilith_sdk_facebook_app_id", "lilith_sdk_facebook_app_invite_url",
                "lilith_sdk_huawei_abroad_app_id",
                "lilith_sdk_line_channel_id",
                "com.twitter.sdk.android.CONSUMER_KEY", "com.twitter.sdk.android.CONSUMER_SECRET",
        };

        // Read as booleans. copyBooleanConfig always writes, so after loadAppConfig every key here
        // is present, and a key missing from the app config is stored as false.
        BOOL_CONFIG_KEYS = new String[]{
                "lilith_sdk_is_develop", "lilith_sdk_is_debug",
                "lilith_sdk_is_foreign",
                "lilith_sdk_show_lilith",
                "lilith_sdk_switcher_login_quick", "lilith_sdk_switcher_login_auto",
                "lilith_sdk_show_protocol_en",
                "lilith_sdk_hide_logo", "lilith_sdk_show_ori_protocol",
                "lilith_sdk_switcher_login_lilith", "lilith_sdk_switcher_login_mobile",
                "lilith_sdk_switcher_login_wechat",
                "lilith_sdk_switcher_login_qq",
                "lilith_sdk_switcher_login_weibo",
                "lilith_sdk_switcher_login_line",
                "lilith_sdk_switcher_login_twitter",
                "lilith_sdk_switcher_pay_ali", "lilith_sdk_switcher_pay_wechat",
                "lilith_sdk_switcher_pay_union",
                "lilith_sdk_switcher_login_fb", "lilith_sdk_switcher_login_google_plus", "lilith_sdk_switcher_login_google",
                "lilith_sdk_switcher_pay_google", "lilith_sdk_switcher_pay_play_phone", "lilith_sdk_switcher_pay_my_card",
                "lilith_sdk_switcher_pay_huawei_abroad",
                "lilith_sdk_switcher_pay_paypal", "lilith_sdk_switcher_pay_samsung",
        };

        // Read as ints; only values above zero are stored.
        TRACE_CONFIG_KEYS = new String[]{
                "lilith_sdk_report_trac",
        };

        INSTANCE = null;
    }

    /**
     * Double-checked locking. Only the first caller that sees null inside the class lock
     * constructs the instance, and later calls skip the lock entirely.
     */
    public static SdkContext getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkContext.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkContext();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Maps each LoginType and PayType to a strategy. Only auto-login uses a class literal; the
     * others are registered by fully qualified class-name string. The branch depends on
     * lilith_sdk_is_foreign, so this must run after loadAppConfig has filled writableConfig, which
     * init ensures by calling loadAppConfig before initWithContext.
     */
    private void initStrategies() {
        StrategyRegistry.registerLoginStrategy(LoginType.TYPE_AUTO_LOGIN, AutoLoginStrategy.class);
        StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_FACEBOOK_LOGIN, "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy");
        // Quick and account login are registered in both branches, each time with a different
        // implementation class.
        final LoginType loginType = LoginType.TYPE_QUICK_LOGIN;
        final LoginType loginType2 = LoginType.TYPE_LILITH_LOGIN;
        if (this.isForeign()) {
            StrategyRegistry.registerLoginStrategyByName(loginType, "com.galnotra.sdk.abroad.strategy.login.AbroadQuickLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(loginType2, "com.galnotra.sdk.abroad.strategy.login.AbroadLilithLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_GOOGLE_LOGIN, "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_LINE_LOGIN, "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_TWITTER_LOGIN, "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN, "com.galnotra.sdk.base.strategy.login.google_plus.GooglePlusLoginStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_GOOGLE, "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_PLAY_PHONE, "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_MY_CARD, "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_HUAWEI_ABROAD, "com.galnotra.sdk.base.strategy.pay.payhuawei.abroad.HuaweiAbroadPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_SAMSUNG, "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayStrategy");
        } else {
            StrategyRegistry.registerLoginStrategyByName(loginType, "com.galnotra.sdk.domestic.strategy.login.DomesticQuickLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(loginType2, "com.galnotra.sdk.domestic.strategy.login.DomesticLilithLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_MOBILE_LOGIN, "com.galnotra.sdk.domestic.strategy.login.MobileLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_WECHAT_LOGIN, "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_QQ_LOGIN, "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy");
            StrategyRegistry.registerLoginStrategyByName(LoginType.TYPE_WEIBO_LOGIN, "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_UNION, "com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_PAYSSION, "com.galnotra.sdk.base.strategy.pay.paypayssion.PayssionPayStrategy");
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_PAYPAL, "com.galnotra.sdk.base.strategy.pay.paypal.PaypalPayStrategy");
            // This pay type maps to the same strategy class as the first pay type of this branch.
            StrategyRegistry.registerPayStrategyByName(PayType.TYPE_ALI_ACL, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
        }
    }

    /**
     * Reads a properties file from the SDK data directory. Only lilith_sdk_is_debug is honoured,
     * and it can only switch debug on: because init calls this after loadAppConfig, a value of
     * true here overrides a false from the app config. A missing file returns silently, and read
     * or close errors are only logged.
     */
    private void loadLocalConfig() {
        File file = null;
        BufferedInputStream bis = null;
        String localPropertyPath = FileUtil.getSdkDataDirPath() + "lilith_sdk_local.properties";
        file = new File(localPropertyPath);
        if  (!file.exists()) {
            return;
        }
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            Properties pro = new Properties();
            pro.load(bis);
            String isDebugStr = pro.getProperty("lilith_sdk_is_debug");
            // The value is trimmed but compared case-sensitively, so " true " enables debug while
            // "TRUE" leaves the config untouched.
            if (!TextUtils.isEmpty(isDebugStr) && "true".equals(isDebugStr.trim())) {
                writableConfig.putBoolean("lilith_sdk_is_debug", true);
            }
        } catch (IOException e) {
            LLog.w(TAG, "initLocalConfig:", e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LLog.w(TAG, "initLocalConfig:", e);
                }
            }
        }
    }

    /**
     * Always writes the key, using false when the app config has no value, so the getters' own
     * defaults no longer apply to these keys.
     */
    private void copyBooleanConfig(Context context, Bundle toBundle, String key) {
        if (context != null && toBundle != null && !TextUtils.isEmpty(key)) {
                boolean value = AppUtils.getConfigValue(context, key, false);
                toBundle.putBoolean(key, value);
        }
    }

    /**
     * Values of zero or below, which include a missing key read with the default 0, are skipped,
     * so any value already stored under the key stays.
     */
    private void copyIntConfig(Context context, Bundle toBundle, String key) {
        if (context != null && toBundle != null && !TextUtils.isEmpty(key)) {
            int value = AppUtils.getConfigValue(context, key, 0);
            if (value > 0) {
                toBundle.putInt(key, value);
            }
        }
    }

    /**
     * Null or empty values are skipped rather than stored.
     */
    private void copyStringConfig(Context context, Bundle toBundle, String key) {
        if (context != null && toBundle != null && !TextUtils.isEmpty(key)) {
            String value = AppUtils.getConfigValue(context, key, null);
            if (!TextUtils.isEmpty(value)) {
                toBundle.putString(key, value);
            }
        }
    }

    /**
     * Fills writableConfig from the app's config and metadata. An empty app id throws
     * LilithSDKException; during init this happens after the crash handler and contextRef are set
     * but before any component starts, so the state stays STATE_IDLE.
     */
    private void loadAppConfig(Context context) {
        if (context == null) {
            return;
        }
        // Stored first; fillJsonParams and fillMapParams later read pack_name back from here.
        writableConfig.putString("pack_name", DeviceUtils.getCbtPackageName(context));

        String appId = AppUtils.getAppId(context);
        if (TextUtils.isEmpty(appId)) {
            throw new LilithSDKException("Please specify app id for lilith sdk in your config file(/res/values/lilith_sdk_meta_info.xml)...");
        }
        writableConfig.putString("app_id", appId);

        // Stored only when the metadata entry exists and comes back as an Integer.
        Integer gms = AppUtils.getMetaValue(context, "com.google.android.gms.version", Integer.class, null);
        if (gms != null) {
            writableConfig.putInt("com.google.android.gms.version", gms);
        }

        for (String key : BOOL_CONFIG_KEYS) {
            copyBooleanConfig(context, writableConfig, key);
        }
        int length = TRACE_CONFIG_KEYS.length;
        for(int i = 0;i < length; i++) {
            copyIntConfig(context, writableConfig, TRACE_CONFIG_KEYS[i]);
        }
        length = META_DATA_KEYS.length;
        for(int i = 0; i < length; i++) {
            copyStringConfig(context, writableConfig, META_DATA_KEYS[i]);
        }

        // Strips a fixed literal prefix from this app id when the pattern matches, for example the
        // prefix followed by 12345 becomes 12345. The value is left as it is when the prefix is
        // absent, when it contains whitespace, or when it is the prefix alone, since \S+ needs at
        // least one character.
        String appIdQq = null;
        if (writableConfig.containsKey("lilith_sdk_qq_app_id")) {
            appIdQq = writableConfig.getString("lilith_sdk_qq_app_id");
        }
        if (!TextUtils.isEmpty(appIdQq)) {
            Pattern pattern = Pattern.compile("^tencent(\\S+)$");
            Matcher matcher = pattern.matcher(appIdQq);
            if (matcher.matches()) {
                appIdQq = matcher.group(1);
                if (!TextUtils.isEmpty(appIdQq)) {
                    writableConfig.putString("lilith_sdk_qq_app_id", appIdQq);
                }
            }
        }
    }

    /**
     * Splits a callback key on "_" and parses the first two parts, so "1000_3" gives (1000, 3) and
     * any further parts are ignored. It returns null for an empty key, for fewer than two parts,
     * or when either part is not a number.
     */
    private Pair<Long, Integer> parseCallbackKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String[] split = key.split("_");
        if (split == null || split.length < 2) {
            return null;
        }
        try {
            return new Pair(Long.parseLong(split[0]), Integer.parseInt(split[1]));
        } catch (NumberFormatException e) {
            LLog.w(TAG, "parseRemoteCallbackKey:", e);
            return null;
        }
    }

    /**
     * Stores the new state under stateLock. Only a move to STATE_CREATED wakes threads blocked in
     * awaitReady.
     */
    private void setState(int newState) {
        stateLock.lock();
        try {
            state = newState;
            if (state == STATE_CREATED) {
                stateCondition.signalAll();
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Runs on every init call, not only the first, so strategies are registered again, managers
     * are re-created and the report JSON is reloaded each time. It runs after
     * managerCenter.onCreate in init.
     */
    private void initWithContext(Context context) {
        this.appContext = context;
        // With the dev host switch on, a "host" entry in the assets JSON overrides the API host. A
        // missing file, unparsable JSON or a missing key leaves the host unchanged.
        if (ActionNames.ApiEndpoints.devHostEnabled) {
            String json = AppUtils.readStringFromAssets(context, "lilith_sdk_override_configs.json");
            JSONObject object = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    object = new JSONObject(json);
                } catch (JSONException je) {
                    je.printStackTrace();
                    object = null;
                }
            }
            if (object != null && object.has("host")) {
                String host = object.optString("host");
                ActionNames.ApiEndpoints.devHostOverride = host;
            }
        }
        this.initStrategies();
        this.managerCenter.createAll();
        this.reporterCenter.loadReportJson();

        //设置默认横屏竖屏
        ActivityInfo info = AppUtils.getMainActivityInfo(context);
        // The main activity's declared orientation becomes the default for SDK activities.
        if (info != null) {
            BaseActivity.setDefaultOrientation(info.screenOrientation);
        }

        // In debug mode two toasts show on every init: a warning and the SDK version name.
        if (this.isDebug() && context != null) {
            Toast.makeText(context.getApplicationContext(), "Attention!Debug Mode!!DONT PUBLISH THIS!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(context.getApplicationContext(), "SDK Version: " + AppUtils.getSDKVersionName(context.getApplicationContext()), Toast.LENGTH_SHORT).show();
        }
        // A leftover native crash file is read on a background thread. Its lines are joined with
        // '|', so lines "a" and "b" become "a|b", reported under "NativeCrash", and then the file
        // is deleted. A read error skips the delete, leaving the file for the next init.
        final File file = new File(context.getFilesDir(), "native_tomb");
        if (file.exists()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(file));
                        StringBuilder builder = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            if (builder.length() > 0) {
                                builder.append('|');
                            }
                            builder.append(line);
                        }
                        String tomb = builder.toString();
                        if (!TextUtils.isEmpty(tomb)) {
                            LLog.re("NativeCrash", tomb);
                        }
                        file.delete();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (null != reader) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread.start();
        }

        // The null check keeps repeated init calls from registering a second receiver; destroy
        // sets the field back to null, so the next init registers a fresh one.
        if (this.logReceiver == null) {
            this.logReceiver = new LogReceiver();
            IntentFilter filter = new IntentFilter();
            // The action comes from the same SessionStorage call that LogReceiver compares
            // incoming actions against.
            filter.addAction(ActionNames.SessionStorage.getErrorLogDirName(context));
            context.registerReceiver(this.logReceiver, filter);
        }

        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), hence the
        // version check; it is applied only to debuggable app builds.
        if (AppUtils.isDebuggable(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public boolean isProtocolEnglish() {
        return writableConfig.getBoolean("lilith_sdk_show_protocol_en", false);
    }

    /**
     * Returns at once when already created; otherwise blocks until setState(STATE_CREATED)
     * signals. An interrupt is logged and the method returns even though the SDK may not be
     * ready. A caller arriving in STATE_DESTROYED waits until a later move to STATE_CREATED.
     */
    public void awaitReady() {
        // Fast path without the lock; state is volatile, so a finished init is seen here.
        if (state == STATE_CREATED) {
            return;
        }
        stateLock.lock();
        try {
            while (state != STATE_CREATED) {
                stateCondition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Returns null while no Context is reachable, that is before init or after it has been
     * collected.
     */
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, mode);
    }

    /**
     * Like the other id lookups here, it refuses only STATE_IDLE, so after destroy it still
     * delegates to dbHelperCenter.
     */
    public SQLiteOpenHelper getDbHelper(int id) {
        if (state == STATE_IDLE) {
            throw new LilithSDKException("Can not find DBHelper before create!");
        }
        return dbHelperCenter.getDbHelper(id);
    }

    /**
     * Removes and returns the callback under callbackLock; an unknown key gives null.
     */
    public HttpResultCallback removeCallback(String callbackKey) {
        callbackLock.lock();
        try {
            return pendingCallbacks.remove(callbackKey);
        } finally {
            callbackLock.unlock();
        }
    }

    public WorkerCenter getWorkerCenter() {
        return workerCenter;
    }

    /**
     * Stores the callback under a new key and returns that key; a null callback gets null and
     * nothing is stored. For example, at millis 5000 with keys 5000_1 and 5000_2 pending, the new
     * key is 5000_3; with none pending at that millisecond it is 5000_1. The scan covers every
     * pending key.
     */
    public String registerCallback(HttpResultCallback callback) {
        if (callback == null) {
            return null;
        }
        callbackLock.lock();
        int maxDiff = 0;
        long timestamp = System.currentTimeMillis();
        try {
            // Keys have the form "<millis>_<seq>"; seq only needs to be unique within the same millisecond.
            for (String key : pendingCallbacks.keySet()) {
                Pair<Long, Integer> pair = parseCallbackKey(key);
                if (pair != null && pair.first.longValue() == timestamp && maxDiff < pair.second.intValue()) {
                    maxDiff = pair.second.intValue();
                }
            }
            maxDiff += 1;
            String key = "" + timestamp + '_' + maxDiff;
            pendingCallbacks.put(key, callback);
            return key;
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * Always asks for the code to be saved as a local image, with the result broadcast because no
     * callback is given.
     */
    public void generateQrCode(int width, int height) {
        generateQrCodeAndSave(width, height, true);
    }

    /**
     * The trace log is written right after the request has been queued, before any response
     * arrives.
     */
    public void generateQrCodeAndSave(int width, int height, boolean saveLocal) {
        requestQrCode(width, height, saveLocal, null);
        LLog.reportTraceLog("qr_code_get", "", "width=" + width + ",height=" + height + ",is_saveLocal=" + saveLocal);
    }

    /**
     * Fetches a share code for this app from "/sharelink" on the work thread and reports through
     * notifyQrCodeResult. With an empty app id it returns before any request, so neither the
     * callback nor a broadcast ever fires. getThreadManager throws while the state is STATE_IDLE.
     */
    public void requestQrCode(final int width, final int height, final boolean saveLocal, final QrCodeCallback callback) {
        final String appId = AppUtils.getAppId(getContext());
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pool_id", appId);

        HttpClient.ResponseCallback responseCallback = new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody, Bundle headers) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    String message = (String) json.opt("msg");
                    JSONArray dataArr;
                    String qr;
                    SdkContext target;
                    // Success needs msg equal to "success" and at least one element in "data"; the
                    // first element is the code string.
                    if ("success".equals(message)) {
                        dataArr = json.optJSONArray("data");
                        if (dataArr != null && dataArr.length() >= 1) {
                            qr = dataArr.getString(0);
                            // With saveLocal, the string is rendered to a width × height bitmap
                            // and qr becomes the saved file path; an empty path falls through to
                            // the failure report.
                            if (saveLocal) {
                                Bitmap bitmap = QrCodeUtils.createBitmap(qr, width, height);
                                qr = ImagePicker.saveToInsidePath(getContext(), bitmap);
                            }
                            if (!TextUtils.isEmpty(qr)) {
                                notifyQrCodeResult(true, qr, callback);
                                return;
                            }
                            LLog.d(TAG, "save bitmap to inside path fail");
                            target = SdkContext.this;
                        } else {
                            LLog.d(TAG, "data array is null " + responseBody);
                            target = SdkContext.this;
                        }
                    } else {
                        LLog.d(TAG, "server not success " + responseBody);
                        target = SdkContext.this;
                    }
                    // Every failure branch above ends here with an empty result.
                    target.notifyQrCodeResult(false, "", callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LLog.d(TAG, "parse Json for gm" + e.getMessage() + "  " + responseBody);
                    notifyQrCodeResult(false, "", callback);
                }
            }

            @Override
            public void onFailure(int statusCode, Exception exception, Bundle headers) {
                LLog.d(TAG, "server fail ");
                notifyQrCodeResult(false, "", callback);
            }
        };
        getThreadManager().getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // GET to the configured host and port, carrying pool_id set to the app id, with
                // the response callback wrapped in LoggingResponseCallback.
                getHttpsEngine().getHttpsAsync(ActionNames.ApiEndpoints.getLedHost(), ActionNames.ApiEndpoints.getLedPort(), "/sharelink", params, null, new LoggingResponseCallback(responseCallback, ActionNames.ApiEndpoints.getLedPort(), "/sharelink", params));
            }
        });
    }

    /**
     * Without a callback, the result goes out as a broadcast on the SDK action with type 25, a
     * success flag and the path or code string. With a callback, it is wrapped in an SdkResult
     * with code 0 for success or -1 for failure.
     */
    private void notifyQrCodeResult(boolean success, String qr, QrCodeCallback callback) {
        if (callback == null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(getContext()));
            intent.putExtra("type", 25);
            intent.putExtra("success", success);
            intent.putExtra("qrcode_inside_path", qr);
            sendIntent(intent);
        } else {
            SdkResult<String> base = new SdkResult<>("", success ? 0 : -1, qr);
            callback.onQrCodeResult(base);
        }
    }

    /**
     * Prepends the event type to the arguments before notifying observers. For example,
     * dispatchEvent(7, "a", true) sends [7, "a", true], and a null argument array sends just [7].
     */
    public void dispatchEvent(int eventType, Object... args) {
        int argLen;
        if (args == null) {
            argLen = 0;
        } else {
            argLen = args.length;
        }
        Object[] eventPayload = new Object[(argLen + 1)];
        eventPayload[0] = Integer.valueOf(eventType);
        for (int i = 0; i < argLen; i++) {
            eventPayload[i + 1] = args[i];
        }
        eventDispatcher.notifyObservers(eventPayload);
    }

    /**
     * The kill runs on the main looper after the delay, and only if the state is still
     * STATE_CREATED then, so a destroy inside the delay stops it.
     */
    public void killProcessDelayed(long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_CREATED) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, millis);
    }

    /**
     * A null context is ignored. The one-time setup runs only from STATE_IDLE, and its order
     * matters: crash handler, Context, app config and then the local file so the file can force
     * debug, the network receiver, the components, the helper, and last STATE_CREATED, which
     * releases awaitReady callers. initWithContext follows on every call.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        if (this.state == STATE_IDLE) {
            this.originalCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this.crashLogHandler);
            this.contextRef = new WeakReference<>(context);
            this.loadAppConfig(context);
            this.loadLocalConfig();
            this.networkReceiver = new NetworkReceiver();
            // Read before registering, so the first connectivity broadcast reports a real previous
            // value.
            this.networkReceiver.refreshNetworkInfo();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this.networkReceiver, filter);

            // Must be fetched here, because its onCreate runs at the end of this sequence and
            // initReportCenter calls its init.
            primaryModule = (EulaVersionChecker)managerCenter.get(2);
            this.threadManager.onCreate();
            this.httpsEngine.onCreate();
            this.handlerCenter.onCreate();
            this.managerCenter.onCreate();
            this.dbHelperCenter.onCreate();
            this.reporterCenter.onCreate();
            this.workerCenter.onCreate();
            this.eventRecorder.onCreate();
            this.pullGameVoucher.onCreate();
            this.lifecycleComponents.onCreate();
            this.primaryModule.onCreate();
            this.helper = new SdkHelper(context);

            // Set only after every component has started, so code released from awaitReady finds
            // them ready.
            setState(STATE_CREATED);
        }
        initWithContext(context);
    }

    /**
     * Asks for a device score through the HTTP client; getHttpsEngine throws while the state is
     * STATE_IDLE.
     */
    public void initHttpsSettings() {
        DeviceScoreManager.getInstance().queryDeviceScore(getHttpsEngine());
    }

    /**
     * Like the other component getters, this throws only in STATE_IDLE; after destroy it still
     * returns the stopped component.
     */
    public EventRecorder getEventRecorder() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find EventRecorder before create!");
        }
        return this.eventRecorder;
    }

    public HandlerCenter getHandlerCenter() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find Handler Center before create!");
        }
        return this.handlerCenter;
    }

    public Context getContext() {
        return this.contextRef == null ? null : this.contextRef.get();
    }

    /**
     * Returns null before the first init, since helper is assigned only in init.
     */
    public SdkHelper getHelper() {
        return this.handlerCenter != null ? this.helper : null;
    }

    public HttpClient getHttpsEngine() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find HttpsEngine before create!");
        }
        return this.httpsEngine;
    }

    public ManagerFactory getManagerCenter() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find Manager Center before create!");
        }
        return this.managerCenter;
    }

    /**
     * Returns a copy, so changes to the returned Bundle do not reach the stored config;
     * Bundle.putAll copies the mappings, not the values they hold.
     */
    public Bundle getOuterConfig() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find OuterConfigInfo before create!");
        }
        Bundle copy = new Bundle();
        copy.putAll(this.outerConfig);
        return copy;
    }

    public String getPackageName() {
        Context context = this.getContext();
        return context == null ? null : context.getPackageName();
    }

    public PullGameVoucher getPullGameVoucher() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find PullGameVoucher before create!");
        }
        return this.pullGameVoucher;
    }

    /**
     * Returns a snapshot copy. Use getWritableConfig to change values that isDebug and the other
     * flag getters read.
     */
    public Bundle getReadableConfig() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find readable ConfigInfo before create!");
        }
        Bundle copy = new Bundle();
        copy.putAll(this.writableConfig);
        return copy;
    }

    public ReporterCenter getReporterCenter() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find ReporterCenter before create!");
        }
        return this.reporterCenter;
    }

    public ThreadManager getThreadManager() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find ThreadManager before create!");
        }
        return this.threadManager;
    }

    /**
     * Returns the live Bundle, so writes here immediately change what isDebug, isForeign and the
     * other flags return.
     */
    public Bundle getWritableConfig() {
        if (this.state == STATE_IDLE) {
            throw new LilithSDKException("Can not find writable ConfigInfo before create!");
        }
        return this.writableConfig;
    }

    public boolean isHideLogo() {
        return writableConfig.getBoolean("lilith_sdk_hide_logo", false);
    }

    /**
     * Starts the reporters, then the log service with the app, channel and game ids, the app
     * language, the SDK version and the debug flag. Any exception from the logger setup is caught
     * and printed, so primaryModule.init still runs afterwards.
     */
    public void initReportCenter() {
        LLog.d("initReportCenter", "sdkruntime initReportCenter begin");
        reporterCenter.initReporters();
        reporterCenter.initGdt();
        reporterCenter.initAdjust();

        Context ctx = getInstance().getContext();
        try {
            Boolean isDebug =  getInstance().isDebug();
            String gameId = AppUtils.getGameID(LilithSDK.getInstance().getApplication());
            String appId = AppUtils.getAppId(LilithSDK.getInstance().getApplication());
            String channelId = LoggerAppUtils.getChannelID(LilithSDK.getInstance().getApplication());
            Locale mLocale = AppUtils.getAppLocale(getInstance().getContext());
            String lang = mLocale.getLanguage();
            String version = AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication());
            if (isDebug) {
                // the token service of the SDK's dev host
                LogConfigSettingHelper.getInstance().setEndpointOverride("https://" + ActionNames.ApiEndpoints.getHostCandidates().get(0) + ":" + ActionNames.ApiEndpoints.getGatewayPort());
            }
            AliLogApplication.getInstance().loggerSDKInit(LilithSDK.getInstance().getApplication(), appId, channelId, gameId, lang, version, isDebug, false);
            LLog.tr("debug_is", "", "isDebug=" + isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
        primaryModule.init();
        LLog.d("initReportCenter", "sdkruntime initReportCenter end");
    }

    /**
     * This and the next two flags fall back to false only while the key is absent; after
     * loadAppConfig their keys are always present.
     */
    public boolean isDebug() {
        return this.writableConfig.getBoolean("lilith_sdk_is_debug", false);
    }

    public boolean isDevelop() {
        return this.writableConfig.getBoolean("lilith_sdk_is_develop", false);
    }

    public boolean isForeign() {
        return this.writableConfig.getBoolean("lilith_sdk_is_foreign", false);
    }

    public boolean getAudit() {
        return this.audit;
    }

    /**
     * Null callbacks are ignored here and in the other add and remove methods.
     */
    public void addListener(BaseCallback callback) {
        if (callback == null) {
            return;
        }
        this.eventDispatcher.addObserver(callback);
    }

    public void addListenerForType(BaseCallback callback, int eventType) {
        if (callback == null) {
            return;
        }
        this.eventDispatcher.addObserverWithType(callback, eventType);
    }

    public void addListenerOnHandler(BaseCallback callback, Handler handler) {
        if (callback == null) {
            return;
        }
        this.eventDispatcher.addObserverWithHandler(callback, handler);
    }

    /**
     * Sets STATE_DESTROYED first, so awaitReady callers are not released and a pending
     * killProcessDelayed no longer fires. Unregistering needs getContext to still return the
     * Context. logReceiver is reset to null so the next init can register it again.
     */
    public void destroy() {
        setState(STATE_DESTROYED);
        this.httpsEngine.onDestroy();
        this.eventDispatcher.clearObservers();
        this.handlerCenter.onDestroy();
        this.managerCenter.onDestroy();
        this.dbHelperCenter.onDestroy();
        this.reporterCenter.onDestroy();
        this.threadManager.onDestroy();
        this.workerCenter.onDestroy();
        this.eventRecorder.onDestroy();
        this.lifecycleComponents.onDestroy();
        if (this.networkReceiver != null) {
            getInstance().getContext().unregisterReceiver(this.networkReceiver);
        }
        if (this.logReceiver != null) {
            getInstance().getContext().unregisterReceiver(this.logReceiver);
            this.logReceiver = null;
        }
        AliLogApplication.getInstance().loggerUnInit();
    }

    /**
     * Looks up the callback without the lock, calls it, and removes the entry in finally whether
     * or not the call succeeded; an unknown key does nothing. A RemoteException from the callback
     * is logged rather than passed on.
     */
    public void invokeCallback(String key, boolean success, int code, Bundle data) {
        HttpResultCallback callback = this.pendingCallbacks.get(key);
        if (callback != null) {
            try {
                callback.onResult(success, code, data);
            } catch (RemoteException e) {
                LLog.w(TAG, "callbackRemote:", e);
            } finally {
                this.callbackLock.lock();
                try {
                    this.pendingCallbacks.remove(key);
                } finally {
                    this.callbackLock.unlock();
                }
            }
        }
    }

    /**
     * Broadcasts type 37 on the SDK action so receivers can refresh their status.
     */
    public void notifyStatusChanged() {
        String sdkDirName = ActionNames.SessionStorage.getSdkDirName(getInstance().getContext());
        Intent intent = new Intent(sdkDirName);
        intent.putExtra("type", 37);
        getInstance().sendIntent(intent);
    }

    /**
     * pack_name comes from the config snapshot, while app_id and game_id are read from the Context
     * again. getReadableConfig throws while the state is STATE_IDLE.
     */
    public void fillJsonParams(JSONObject params) {
        if (params == null) {
            return;
        }
        Bundle config = getReadableConfig();
        try {
            params.put("pack_name", config.getString("pack_name"));
            params.put("app_id", AppUtils.getAppId(getContext()));
            params.put("game_id", AppUtils.getGameID(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as fillJsonParams, written into a Map; a missing pack_name is stored as null.
     */
    public void fillMapParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        Bundle config = getReadableConfig();
        params.put("pack_name", config.getString("pack_name"));
        params.put("app_id", AppUtils.getAppId(getContext()));
        params.put("game_id", AppUtils.getGameID(getContext()));
    }

    /**
     * Returns the handler registered under this id; throws while the state is STATE_IDLE.
     */
    public BaseProtoHandler getHandler(int id) {
        if (state == STATE_IDLE) {
            throw new LilithSDKException("Can not find Handler before create!");
        }
        return handlerCenter.getHandler(id);
    }

    /**
     * Returns the manager registered under this id; throws while the state is STATE_IDLE.
     */
    public BaseModule getManager(int id) {
        if (state == STATE_IDLE) {
            throw new LilithSDKException("Can not find Manager before create!");
        }
        return managerCenter.get(id);
    }

    /**
     * Returns the reporter registered under this id; throws while the state is STATE_IDLE.
     */
    public Reporter getReporter(int id) {
        if (state == STATE_IDLE) {
            throw new LilithSDKException("Can not find Reporter before create!");
        }
        return reporterCenter.get(id);
    }

    /**
     * The default true applies only before loadAppConfig, which always stores this key.
     */
    public boolean isShowLilith() {
        return writableConfig.getBoolean("lilith_sdk_show_lilith", true);
    }

    public boolean isShowOriProtocol() {
        return writableConfig.getBoolean("lilith_sdk_show_ori_protocol", false);
    }

    /**
     * This key is not in BOOL_CONFIG_KEYS, so it stays true unless something writes it into
     * writableConfig.
     */
    public boolean isShowProtocol() {
        return writableConfig.getBoolean("lilith_sdk_show_protocol", true);
    }

    public void removeListener(BaseCallback callback) {
        if (callback == null) {
            return;
        }
        this.eventDispatcher.removeObserver(callback);
    }

    /**
     * Dropped without notice when no Context is reachable.
     */
    public void sendIntent(Intent intent) {
        Context context = this.getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public void setAudit(boolean enabled) {
        this.audit = enabled;
    }

    /**
     * Merges into outerConfig, replacing any existing keys; a null bundle only writes the trace
     * log.
     */
    public void setOuterConfig(Bundle bundle) {
        LLog.tr("config_init");
        if (bundle != null) {
            this.outerConfig.putAll(bundle);
        }
    }

    /**
     * Forwards error-log broadcasts whose action matches the error-log name to LLog.re. Both the
     * log_type and log_info string extras must be present, and every exception is swallowed so a
     * malformed broadcast goes nowhere.
     */
    public static final class LogReceiver extends BroadcastReceiver {
        public LogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context == null || intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(ActionNames.SessionStorage.getErrorLogDirName(context))) {
                        String logType = null;
                        if (intent.hasExtra("log_type")) {
                            logType = intent.getStringExtra("log_type");
                        }
                        String logInfo = null;
                        if (intent.hasExtra("log_info")) {
                            logInfo = intent.getStringExtra("log_info");
                        }
                        if (logType != null && logInfo != null) {
                            LLog.re(logType, logInfo);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Non-static so it can reach the outer eventDispatcher. On each connectivity change it sends
     * [101, previous NetworkInfo, current NetworkInfo] to observers.
     */
    public final class NetworkReceiver extends BroadcastReceiver {
        public NetworkInfo networkInfo;

        public NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                NetworkInfo oldInfo = this.networkInfo;
                this.refreshNetworkInfo();
                SdkContext.this.eventDispatcher.notifyObservers(new Object[]{Integer.valueOf(101), oldInfo, this.networkInfo});
            }
        }

        /**
         * Re-reads the network info through getContext, so the result depends on the Context still
         * being reachable.
         */
        public void refreshNetworkInfo() {
            this.networkInfo = DeviceUtils.getNetworkInfo(SdkContext.this.getContext());
        }
    }
}
