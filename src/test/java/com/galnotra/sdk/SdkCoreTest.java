/*
 * Drives LilithSDK under Robolectric through SdkHost, which plays both the game's process and the
 * ":lilith_sdk" process in one. Each test starts from SdkHost.reset, either directly or through
 * startBothProcesses, then makes calls on LilithSDK and runs the main looper so that posted work
 * and results from other threads arrive before it asserts. SdkContext and LilithSDK are singletons
 * shared until the next reset, so the tests that add an observer or a listener remove it at their
 * end.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Test
    public void sdkStartsInBothProcessesAndFlushesThePendingConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the SDK singletons left by an earlier test, so that init builds a fresh LilithSDK.
        SdkHost.reset();
        LilithSDK.getInstance().init(app);
        Bundle config = new Bundle();
        config.putString("server_id", "s1");
        LilithSDK.getInstance().setInitConfig(config);
        // A config set before the SDK's process exists has to wait, because there is no remote
        // service until the binding connects.
        assertNull(LilithSDK.getInstance().getRemoteService());

        SdkHost.startSdkProcess(app);
        assertEquals(SdkContext.STATE_CREATED, SdkContext.getInstance().state);
        assertTrue(SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY) instanceof UserManager);
        assertTrue(SdkContext.getInstance().getManager(ManagerFactory.TYPE_GENERIC) instanceof EulaVersionChecker);
        // Idling the main looper lets the binding connect. The assertions after it show that the
        // config set earlier reached the SDK side.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(LilithSDK.getInstance().getRemoteService());
        assertEquals("s1", SdkContext.getInstance().getOuterConfig().getString("server_id"));
        assertTrue(JniBridge.getInstance() != null);
        // LilithSDK's receivers of the two actions, and the VIP red point manager's
        assertEquals(3, Shadows.shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(app.getPackageName() + ".lilith.sdk")
                        || w.getIntentFilter().hasAction(app.getPackageName() + ".lilith.outside")).count());
    }

    @Test
    public void deviceScoreTravelsFromTheServerToTheObserverAndNative() throws Exception {
        SdkHost.startBothProcesses();
        final List<String> scores = new ArrayList<>();
        SDKObserver observer = new SDKObserver() {
            @Override
            public void deviceScoreCall(String deviceScore) {
                scores.add(deviceScore);
            }
        };
        LilithSDK.getInstance().addSDKObserver(observer);
        JniBridge.start();
        PrintStream out = System.out;
        // Captures the native side's output from System.out so the test can check that the score
        // also went to native code.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            LilithSDK.getInstance().getDeviceSore();
            // The score comes from another thread, so the looper runs until the observer has one
            // or SdkHost's ten-second limit passes.
            SdkHost.idleUntil(() -> !scores.isEmpty());
        } finally {
            // Restoring System.out in finally means a failure or timeout does not leave later
            // output going into the buffer.
            System.setOut(out);
        }
        // Exactly one score shows that the observer is called once for one request.
        assertEquals(1, scores.size());
        JSONObject score = new JSONObject(scores.get(0));
        assertTrue(score.getString("gpu_gflops").length() > 0);
        assertTrue(printed.toString().contains("[native] callDeviceScore"));
        LilithSDK.getInstance().removeSDKObserver(observer);
    }

    @Test
    public void closeSdkUiClosesTheOpenScreenAndReportsNoLogin() throws Exception {
        SdkHost.startBothProcesses();
        final List<String> reports = new ArrayList<>();
        // Type 1 is free: no reporter is registered under it.
        SdkContext.getInstance().getReporterCenter().parts.put(1, new Reporter() {
            @Override
            public void onCreateInSdk() {
            }

            @Override
            public void onCreateInMain() {
            }

            @Override
            public void reportLogin() {
                reports.add("login");
            }
        });
        // Setting up ProtocolV2Activity gives closeSDKUI an open SDK screen to close.
        ProtocolV2Activity screen = Robolectric.buildActivity(ProtocolV2Activity.class).setup().get();

        LilithSDK.getInstance().closeSDKUI();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // The reporter under the free type 1 records reportLogin, so an empty list shows that
        // closing the screen reported no login.
        assertTrue(reports.isEmpty());
    }

    @Test
    public void callsQueuedBeforeTheBindingReachTheSdkOnceConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkHost.reset();
        LilithSDK.getInstance().init(app);
        SdkHost.startSdkProcess(app);
        final List<Object> payEvents = new ArrayList<>();
        final List<String> scores = new ArrayList<>();
        SDKObserver observer = new SDKObserver() {
            @Override
            public void deviceScoreCall(String deviceScore) {
                scores.add(deviceScore);
            }
        };
        LilithSDK.getInstance().addSDKObserver(observer);
        BaseCallback payListener = new BaseCallback() {
            @Override
            public void onUpdate(int id, Object[] args) {
                payEvents.add(args[0]);
            }
        };
        SdkContext.getInstance().addListenerForType(payListener, 102);

        // Both calls are made before the looper is idled, while the binding has not yet connected,
        // so they wait in pendingTasks instead of reaching the SDK.
        LilithSDK.getInstance().reportOnCreate(Robolectric.buildActivity(android.app.Activity.class).create().get(), true);
        LilithSDK.getInstance().addDiagnoseUrl(new URL("https://example.com/"));
        assertEquals(3, LilithSDK.getInstance().pendingTasks.size());

        // Running the looper connects the binding and runs the queued tasks. The wait ends once
        // both a type-102 pay event and a device score have arrived.
        SdkHost.idleUntil(() -> !payEvents.isEmpty() && !scores.isEmpty());
        assertTrue(LilithSDK.getInstance().pendingTasks.isEmpty());
        assertEquals(0, payEvents.get(0));
        assertEquals(1, scores.size());
        SdkContext.getInstance().removeListener(payListener);
        LilithSDK.getInstance().removeSDKObserver(observer);
    }
}
