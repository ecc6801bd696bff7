package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.teldevo.support.Support;
import com.teldevo.support.core.LifecycleCallbacks;
import com.teldevo.support.service.DaikeBackgroundService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Plays Android's part for the SDK in Robolectric's one process. The game's process runs
 * LilithSDK.init, which binds SDKRemoteService (Robolectric binds the real service:
 * robolectric.bindRealServices); as Android would then start the ":lilith_sdk" process, this
 * runs that process's part of the same init. The SDK reaches the stand-in server through its own
 * debug settings: the local properties file and the dev host and port.
 */
public final class SdkHost {
    public static StubServer server;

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
        LilithSDK.sInstance = null;
        SdkContext.INSTANCE = null;
        SpStore.context = RuntimeEnvironment.getApplication();
        resetSupportDesk();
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
    public static void startSdkProcess(Application app) throws IOException {
        pointAtServer(app);
        LilithSDK.getInstance().initSdkProcess(app);
    }

    /** The SDK alone: the game's process part of LilithSDK.init, then the SDK's process. */
    public static void startBothProcesses() throws IOException {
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
