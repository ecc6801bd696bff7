package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.teldevo.support.Support;
import com.teldevo.support.core.LifecycleCallbacks;
import com.teldevo.support.service.DaikeBackgroundService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Plays Android's part for the SDK in Robolectric's one process. The game's process runs
 * LilithSDK.init, which binds SDKRemoteService; as Android would then start the ":lilith_sdk"
 * process, this runs that process's part of the same init. LilithSDK's process checks tell the
 * two sides apart by LilithSDK.processName: it names the ":lilith_sdk" process while the SDK's
 * side runs (its start, each call into its binder, each task of its executor, while the main
 * thread waits), so that no check of one side sees the other's name. The SDK reaches the
 * stand-in server through its own debug settings: the local properties file and the dev host and
 * port.
 */
public final class SdkHost {
    public static StubServer server;

    static {
        // Adjust's own log at its fullest, before any Adjust starts (its start locks the level):
        // the tests read there what Adjust queues for its server.
        AdjustFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
        AdjustFactory.getLogger().lockLogLevel();
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        return server;
    }

    /** Debug mode and the dev host, as a developer sets them on a device. */
    public static void pointAtServer(Application app) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/lilith_sdk");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "lilith_sdk_local.properties"))) {
            writer.write("lilith_sdk_is_debug=true\n");
        }
        app.getSharedPreferences("lilith_data", Context.MODE_PRIVATE).edit()
                .putString(ActionNames.ApiEndpoints.LILITH_DEV_HOST, "127.0.0.1")
                .putInt(ActionNames.ApiEndpoints.LILITH_DEV_PORT, server().getPort())
                .commit();
    }

    /** A fresh device: the SDK's singletons of an earlier test are gone. */
    public static void reset() {
        endSdkProcess();
        LilithSDK.sInstance = null;
        SdkContext.INSTANCE = null;
        Application app = RuntimeEnvironment.getApplication();
        // the receivers that the earlier processes registered went with them
        shadowOf(app).clearRegisteredReceivers();
        SpStore.context = app;
        // a normal permission of the manifest, which Android grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SDKRemoteService.class),
                new ComponentName(app, SDKRemoteService.class), new SdkBinder(app));
        resetSupportDesk();
    }

    /**
     * The SDK's process ends: the anti-addiction heart beat's timer stops with it, and no part of
     * it that waits for its turn (a task of its executor, a call into its binder) runs any more.
     */
    public static void endSdkProcess() {
        processes++;
        if (SdkContext.INSTANCE != null && SdkContext.INSTANCE.state != SdkContext.STATE_IDLE) {
            ((AbusePreventionManager) SdkContext.INSTANCE.getManager(ManagerFactory.TYPE_ABUSE_PREVENTION)).timer.cancel();
        }
    }

    /** The support desk's too: its service of the earlier device stops its chat and is gone. */
    private static void resetSupportDesk() {
        if (Support.started != null) {
            DaikeBackgroundService.stopChatByIntent();
        }
        Support.application = null;
        Support.started = null;
        LifecycleCallbacks.sInstance = null;
        try {
            Field service = DaikeBackgroundService.class.getDeclaredField("sInstance");
            service.setAccessible(true);
            service.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ":lilith_sdk" process starts for the binding that the game's process asked for. */
    public static void startSdkProcess(Application app) throws Exception {
        pointAtServer(app);
        LilithSDK.getInstance().attachApplication(app);
        asSdkProcess(() -> {
            LilithSDK.getInstance().initSdkProcess(app);
            return null;
        });
        ThreadManager threads = SdkContext.getInstance().getThreadManager();
        threads.executor.shutdown();
        threads.executor = new SdkThread(threads.getHandler());
    }

    /** The SDK's processes that ended; a part of one of them that waits for its turn never gets it. */
    private static volatile int processes;

    /**
     * A part of the SDK's process (counted as processes was when it started) that runs on another
     * thread: the main thread waits under the name of the SDK's process until the part has
     * finished, which counts the returned latch down.
     */
    static CountDownLatch mainWaits(Handler main, int process) throws InterruptedException {
        CountDownLatch turn = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        main.post(() -> {
            if (process != processes) {
                return;
            }
            try {
                asSdkProcess(() -> {
                    turn.countDown();
                    finished.await();
                    return null;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        turn.await();
        return finished;
    }

    /** Runs a part of the SDK's side, under the name of its process. */
    public static <T> T asSdkProcess(Callable<T> part) throws Exception {
        LilithSDK sdk = LilithSDK.getInstance();
        String running = sdk.processName;
        sdk.processName = RuntimeEnvironment.getApplication().getPackageName() + LilithSDK.SDK_PROCESS_NAME;
        try {
            return part.call();
        } finally {
            sdk.processName = running;
        }
    }

    /**
     * The SDK's executor: each task runs on its own thread, under the name of the SDK's process,
     * while the main thread waits for it.
     */
    static final class SdkThread extends ThreadPoolExecutor {
        private final Handler main;
        private final int process = processes;
        private CountDownLatch done;

        SdkThread(Handler main) {
            super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            this.main = main;
        }

        @Override
        protected void beforeExecute(Thread worker, Runnable task) {
            try {
                done = mainWaits(main, process);
            } catch (InterruptedException e) {
                worker.interrupt();
            }
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            done.countDown();
        }
    }

    /**
     * The binder of SDKRemoteService as the game's process holds it: the service is made when the
     * binding connects, and each call runs as the SDK's side.
     */
    static final class SdkBinder extends Binder {
        private final Application app;
        private final int process = processes;
        private IRemoteService sdkSide;
        /** Android keeps a bound service alive while the game's binding lasts; RemoteProxy holds it only weakly. */
        private SDKRemoteService bound;

        SdkBinder(Application app) {
            this.app = app;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            if (sdkSide == null) {
                Intent binding = new Intent(app, SDKRemoteService.class);
                bound = Robolectric.setupService(SDKRemoteService.class);
                IRemoteService service = (IRemoteService) bound.onBind(binding);
                sdkSide = (IRemoteService) Proxy.newProxyInstance(IRemoteService.class.getClassLoader(),
                        new Class<?>[] {IRemoteService.class}, (proxy, method, args) -> {
                            try {
                                LilithSDK sdk = LilithSDK.sInstance;
                                if (Looper.getMainLooper().isCurrentThread() || sdk != null && sdk.isSDKProcess()) {
                                    return asSdkProcess(() -> method.invoke(service, args));
                                }
                                // a call from another thread of the game's process
                                CountDownLatch finished = mainWaits(new Handler(Looper.getMainLooper()), process);
                                try {
                                    return method.invoke(service, args);
                                } finally {
                                    finished.countDown();
                                }
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        });
            }
            return sdkSide;
        }
    }

    /** The SDK alone: the game's process part of LilithSDK.init, then the SDK's process. */
    public static void startBothProcesses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        LilithSDK.getInstance().init(app);
        startSdkProcess(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A guest account logs in, as the quick login sends it; the login is returned. */
    public static java.util.Map<String, String> loginAsGuest() throws InterruptedException {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("type", "0");
        params.put("player_id", "guest-" + System.nanoTime());
        params.put("pass", "");
        login(params);
        return params;
    }

    /** A login with these parameters through the SDK's login handler, until it succeeds. */
    public static void login(java.util.Map<String, String> params) throws InterruptedException {
        final boolean[] done = {false};
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginSuccess(int code, java.util.Map<String, String> params, org.json.JSONObject json) {
                done[0] = true;
            }
        };
        SdkContext.getInstance().addListener(callback);
        ((LoginController) SdkContext.getInstance().getHandler(0)).login(params, null, null);
        idleUntil(() -> done[0]);
        SdkContext.getInstance().removeListener(callback);
    }

    /**
     * Runs the main looper, and its clock, until the condition holds, for results that come from
     * other threads or after a delay.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
