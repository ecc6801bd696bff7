package sh.galvadex.hgame;

import android.app.Application;

import sh.galvadex.hgame.platform.Platform;

/**
 * The game's Application. It runs in the game's process and in the SDK's ":lilith_sdk" process;
 * the SDK's init tells the two apart, so both start the same way.
 */
public class HgameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Platform.getInstance().setApplication(this);
        Platform.getInstance().getSDKInterface().initApp(this);
    }

    @Override
    public void onTerminate() {
        Platform.getInstance().getSDKInterface().onApplicationTerminate();
        super.onTerminate();
    }
}
