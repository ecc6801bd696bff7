/*
 * Drives the game's launch in Robolectric up to the SDK's privacy screen, clicks agree or decline,
 * and checks what follows. Before each test, System.out is swapped for a buffer so the lines the
 * native side prints can be searched. After the test, the buffer is replayed to the real output.
 * startGameToPrivacyDialog builds the launcher, takes the next activity the application started
 * and builds the privacy screen from that intent, so both tests begin from the same screen.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.domestic.activity.ProtocolV3Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's start as a player sees it: the launcher asks for the privacy terms, and agreeing
 * starts the engine and tells the native side; declining ends the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class GameStartTest {
    /**
     * Holds everything printed during one test; JUnit makes a new test instance for each test, so
     * no test sees another's output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void capture() {
        // Keeps the real stream so release can put it back; without that, later tests would print
        // into this test's buffer.
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() {
        System.setOut(out);
        // Replays the captured text to the real stream, so a failing test still shows what the
        // native side printed.
        System.out.print(printed);
    }

    private ProtocolV3Activity startGameToPrivacyDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the launcher through create, start and resume; the check below expects the
        // privacy screen to be the activity it started.
        Robolectric.buildActivity(HgameActivity.class).setup();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolV3Activity.class.getName(), dialog.getComponent().getClassName());
        return Robolectric.buildActivity(ProtocolV3Activity.class, dialog).setup().get();
    }

    @Test
    public void agreeingStartsTheEngineAndReachesTheNativeSide() throws Exception {
        ProtocolV3Activity dialog = startGameToPrivacyDialog();
        dialog.agreeButton.performClick();
        // The agreement reaches the native side only after queued work runs, so this idles until
        // its line is printed.
        SdkHost.idleUntil(() -> printed.toString().contains("event=onOfficeProtocolResult msg1=success"));
        assertTrue(printed.toString().contains("[native] msgCallback event=onOfficeProtocolResult msg1=success"));
        assertTrue(org.cocos2dx.lib.Cocos2dxGLSurfaceView.getInstance() != null);
    }

    @Test
    public void decliningUninitialisesTheSdkAndEndsTheGame() throws Exception {
        ProtocolV3Activity dialog = startGameToPrivacyDialog();
        dialog.disagreeButton.performClick();
        // Declining ends with the process being killed; idling until then lets the SDK's teardown
        // run before the checks below.
        SdkHost.idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(LilithSDK.getInstance().isMainProcess());
        Application app = RuntimeEnvironment.getApplication();
        // Because this matches on the start of the class name, it also covers the SDK's nested and
        // anonymous receiver classes.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith("com.galnotra.sdk.LilithSDK")));
        // Exactly one service connection must have been unbound by the teardown.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
