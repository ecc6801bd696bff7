package sh.galvadex.hgame.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvadex.hgame.gp.BuildConfig;

import sdk.ICrashReporter;
import sdk.ISDKInterface;
import sdk.SDKInterface;

import sh.galvadex.hgame.IPlatform;

/**
 * The game's platform: it holds the Application and the game's activity, the build's settings
 * that native code reads, and the SDK adapter that the activity's lifecycle and native calls go
 * to.
 */
public class Platform extends IPlatform {

    private static final String TAG = "Platform";

    // The build's settings, read by native code through IJavaInterface. BuildConfig carries the
    // version, the application id and the flavour; the rest are this build's: an Android client
    // of the domestic (cn) region, channel "lilith", without web-app, obb, test-review or debug
    // modes.
    public static String mVersionName = BuildConfig.VERSION_NAME;
    public static String mPackageName = BuildConfig.APPLICATION_ID;
    public static String mFlavorSDKName = BuildConfig.FLAVOR;
    public static String mFlavorChannel = BuildConfig.FLAVOR;
    public static String mDebugSwitch = BuildConfig.DEBUG ? "True" : "False";
    public static String mPlatformName = "android";
    public static String mRegionDir = "cn";
    public static String mChannelName = "lilith";
    public static String mWebAppMode = "False";
    public static String mDebugPatch = "False";
    public static String mObbMode = "False";
    public static String mRevMode = "False";

    private final ISDKInterface mSDKInterface = new SDKInterface();
    private Application mApplication;
    private Activity mActivity;

    public static Platform getInstance() {
        return (Platform) IPlatform.getInstance();
    }

    public void setApplication(Application app) {
        mApplication = app;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * The SDK adapter's activity is the same one.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mSDKInterface.setActivity(activity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ISDKInterface getSDKInterface() {
        return mSDKInterface;
    }

    public void lilithSDKInit() {
        mSDKInterface.lilithSDKInit();
    }

    public void reportOnCreate() {
        mSDKInterface.reportOnCreate();
    }

    public boolean getSdkDebugSwitch() {
        return mSDKInterface.getSdkDebugSwitch();
    }

    public void setBuglyUid(String uid) {
        ICrashReporter.setUserId(uid);
    }

    /**
     * The chat SDK is not part of this build, so it has no notch to be told of.
     */
    public void initLilithChatNotch(int width, int height) {
        Log.d(TAG, "initLilithChatNotch " + width + "x" + height + ": no chat SDK in this build");
    }

    /**
     * Native code's numbered messages. Which number asks for what is not known to this build, so
     * each one is only logged.
     */
    public void sendMessage(int message) {
        sendMessage(message, new Bundle());
    }

    public void sendMessage(int message, Bundle data) {
        Log.w(TAG, "sendMessage " + message + " " + data + ": no handler for this message");
    }

    /**
     * Closes the game: its activity finishes and its process ends.
     */
    public void exitGame() {
        if (mActivity != null) {
            mActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts the game again from its launcher activity in a new process.
     */
    public void releadGame() {
        if (mActivity != null) {
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
            }
            mActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
