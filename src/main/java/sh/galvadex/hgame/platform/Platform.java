package sh.galvadex.hgame.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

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

    // Native code's numbered messages, one for each thing the game asks of its SDK adapter, in
    // the order of SDKInterface's methods. The strings come as msg1..msg4 of the Bundle; a method
    // that takes a Bundle gets it from msg1, a JSON object of the keys that the method reads.
    public static final int MSG_LOGIN = 1;
    public static final int MSG_PAY = 2;
    public static final int MSG_SHOW_FAQ = 3;
    public static final int MSG_SHOW_CONVERSATION = 4;
    public static final int MSG_SHOW_TERMS = 5;
    public static final int MSG_SWITCH_OR_LINK = 6;
    public static final int MSG_REPORT_REVENUE = 7;
    public static final int MSG_REPORT = 8;
    public static final int MSG_REPORT_TO_LILITH_IMMEDIATE = 9;
    public static final int MSG_SET_CONVERSATION_EXTRA_INFO = 10;
    public static final int MSG_SHARE_TO_WECHAT = 11;
    public static final int MSG_SHARE_TO_FRIEND = 12;
    public static final int MSG_SHARE_TO_QQ = 13;
    public static final int MSG_SHARE_TO_WEIBO = 14;
    public static final int MSG_GEN_SHARE_QR_CODE = 15;
    public static final int MSG_SET_LILITH_SDK_INFO = 16;
    public static final int MSG_BIND_LOGIN_TYPE = 17;
    public static final int MSG_START_ID_CERTIFICATION = 18;
    public static final int MSG_GET_DEVICE_INFO = 19;

    public void sendMessage(int message) {
        sendMessage(message, new Bundle());
    }

    /**
     * Hands a numbered message to the SDK adapter on the game's UI thread (native code sends it
     * from its GL thread).
     */
    public void sendMessage(final int message, final Bundle data) {
        if (message < MSG_LOGIN || message > MSG_GET_DEVICE_INFO) {
            Log.w(TAG, "sendMessage " + message + " " + data + ": no handler for this message");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMessage(message, data);
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage " + message + " failed", e);
                }
            }
        });
    }

    private void handleMessage(int message, Bundle data) throws JSONException {
        String[] msg = new String[data.getInt("count")];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = data.getString("msg" + (i + 1));
        }
        switch (message) {
            case MSG_LOGIN:
                mSDKInterface.login(mActivity);
                break;
            case MSG_PAY:
                mSDKInterface.pay(mActivity, msg[0], msg[1]);
                break;
            case MSG_SHOW_FAQ:
                mSDKInterface.showFaq(mActivity, toBundle(msg));
                break;
            case MSG_SHOW_CONVERSATION:
                mSDKInterface.showConversation(mActivity, toBundle(msg));
                break;
            case MSG_SHOW_TERMS:
                mSDKInterface.showTerms(mActivity);
                break;
            case MSG_SWITCH_OR_LINK:
                mSDKInterface.switchOrLink(mActivity);
                break;
            case MSG_REPORT_REVENUE:
                mSDKInterface.reportRevenue(msg[0], msg[1], msg[2], Double.parseDouble(msg[3]));
                break;
            case MSG_REPORT:
                mSDKInterface.report(msg[0], msg[1], Arrays.copyOfRange(msg, 2, msg.length));
                break;
            case MSG_REPORT_TO_LILITH_IMMEDIATE:
                mSDKInterface.reportToLilithImmediate(msg[0], Arrays.copyOfRange(msg, 1, msg.length));
                break;
            case MSG_SET_CONVERSATION_EXTRA_INFO:
                mSDKInterface.setConversationExtraInfo(toBundle(msg));
                break;
            case MSG_SHARE_TO_WECHAT:
                mSDKInterface.shareToWechat(toBundle(msg));
                break;
            case MSG_SHARE_TO_FRIEND:
                mSDKInterface.shareToFriend(toBundle(msg));
                break;
            case MSG_SHARE_TO_QQ:
                mSDKInterface.shareToQQ(toBundle(msg));
                break;
            case MSG_SHARE_TO_WEIBO:
                mSDKInterface.shareToWeibo(toBundle(msg));
                break;
            case MSG_GEN_SHARE_QR_CODE:
                mSDKInterface.genShareQRCode(toBundle(msg));
                break;
            case MSG_SET_LILITH_SDK_INFO:
                mSDKInterface.setLilithSDKInfo(toBundle(msg));
                break;
            case MSG_BIND_LOGIN_TYPE:
                mSDKInterface.bindLoginType(msg[0]);
                break;
            case MSG_START_ID_CERTIFICATION:
                mSDKInterface.startIdCertification();
                break;
            default:
                mSDKInterface.getDeviceInfo();
                break;
        }
    }

    /**
     * The Bundle of a message's msg1, a JSON object whose values are read as strings; empty
     * without one.
     */
    private static Bundle toBundle(String[] msg) throws JSONException {
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject(msg.length > 0 ? msg[0] : "{}");
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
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
