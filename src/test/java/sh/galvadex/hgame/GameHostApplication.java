package sh.galvadex.hgame;

import android.os.Process;

import com.galnotra.sdk.SdkHost;

import org.robolectric.shadows.ShadowProcess;

/**
 * The game's Application as Robolectric's one process runs it: Android would start the SDK's
 * ":lilith_sdk" process for the binding that the game's process asks for, so the SDK's part of
 * the start runs here too, before the game's.
 */
public class GameHostApplication extends HgameApplication {

    @Override
    public void onCreate() {
        SdkHost.reset();
        try {
            SdkHost.startSdkProcess(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** A process that was killed ends there: it runs no onTerminate. */
    @Override
    public void onTerminate() {
        if (!ShadowProcess.wasKilled(Process.myPid())) {
            super.onTerminate();
        }
    }
}
