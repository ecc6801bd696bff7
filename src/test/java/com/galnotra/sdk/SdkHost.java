package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.galnotra.sdk.base.service.SDKRemoteService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Plays Android's part for the SDK in Robolectric's one process: it starts the SDK's process (the
 * ":lilith_sdk" path of LilithSDK.init), serves the binding of SDKRemoteService, then starts the
 * game's process, as Android would. The SDK reaches the stand-in server through its own debug
 * settings: the local properties file and the dev host and port.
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

    public static void runAs(Application app, String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processName, android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The SDK's process starts, then the game's, which binds the SDK's service. */
    public static void startSdkProcess(Application app) throws IOException {
        pointAtServer(app);
        runAs(app, app.getPackageName() + LilithSDK.SDK_PROCESS_NAME);
        LilithSDK.getInstance().init(app);
        Intent intent = new Intent(app, SDKRemoteService.class);
        IBinder binder = Robolectric.buildService(SDKRemoteService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKRemoteService.class), binder);
        runAs(app, app.getPackageName());
    }

    /** A fresh device: the SDK's singletons of an earlier test are gone. */
    public static void reset() {
        LilithSDK.sInstance = null;
        SdkContext.INSTANCE = null;
        SpStore.context = RuntimeEnvironment.getApplication();
    }

    public static void startBothProcesses() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        startSdkProcess(app);
        LilithSDK.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for results that come from other threads. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
