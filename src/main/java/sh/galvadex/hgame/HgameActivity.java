/*
 * Launches the game and passes each lifecycle callback, activity result, permission result and key
 * release to the SDK adapter. onCreate registers the activity with Platform, keeps the launching
 * intent's extras and lets the adapter show the privacy terms. The adapter calls back gotoInit,
 * which starts the engine.
 */
package sh.galvadex.hgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

import sh.galvadex.hgame.platform.Platform;
import sh.galvadex.hgame.tools.HgameInterface;

/**
 * The game's launcher activity, the engine's activity. It hands its lifecycle to the SDK adapter
 * and asks for the player's agreement to the privacy terms; the engine starts (gotoInit) only once
 * the player has agreed.
 */
public class HgameActivity extends Cocos2dxActivity implements HgameInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's own onCreate runs first, before Platform or the adapter see the activity.
        super.onCreate(savedInstanceState);
        // Must come before the adapter's onCreate, which may read the activity through
        // getActivity.
        Platform.getInstance().setActivity(this);
        // Keeps the extras, such as a notification id, before anything can clear or read them.
        IPlatform.saveIntentBundle(getIntent());
        Platform.getInstance().getSDKInterface().onCreate(savedInstanceState);
        // The activity is passed as the HgameInterface callback, so engine start waits on the
        // adapter calling gotoInit.
        Platform.getInstance().getSDKInterface().showPrivacy(savedInstanceState, this, this);
    }

    @Override
    public void gotoInit(Bundle savedInstanceState, boolean restart) {
        // Starts the engine. The saved state and restart flag are not used here.
        init();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Window insets are only available once attached, so the notch is checked here rather than
        // in onCreate.
        NotchScreenHandler.check(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Platform.getInstance().getSDKInterface().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Platform.getInstance().getSDKInterface().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Platform.getInstance().getSDKInterface().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Platform.getInstance().getSDKInterface().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, not the launching one.
        setIntent(intent);
        // Replaces the kept extras with the new intent's, or leaves them empty if it has none.
        IPlatform.saveIntentBundle(intent);
        Platform.getInstance().getSDKInterface().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Platform.getInstance().getSDKInterface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Platform.getInstance().getSDKInterface().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The adapter sees the key before the engine, and the engine's answer is the one returned.
        Platform.getInstance().getSDKInterface().onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The adapter is torn down before the engine's onDestroy, while the activity is still
        // whole.
        Platform.getInstance().getSDKInterface().onDestroy();
        super.onDestroy();
    }
}
