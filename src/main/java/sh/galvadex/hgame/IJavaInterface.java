/*
 * Bridges the Cocos2d-x native game layer and the Android side through a single JSON command entry
 * point. The native side calls invoke with a command name and a JSON string; for "callApp" the
 * singleton from getInstance turns the "msg" text into a numeric code and runs the matching device
 * query or action. Most actions reach the Activity, settings and SDK fields through
 * Platform.getInstance(). Results go back to native code either as the returned string or later
 * via nativeMsgCallback, which queues msgCallback onto the GL thread. Outgoing requests to the
 * platform layer go through the sendMessage overloads, which pack their strings into a Bundle.
 */
package sh.galvadex.hgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.ICrashReporter;
import sdk.SDKHelper;

import sh.galvadex.hgame.platform.Platform;
import sh.galvadex.hgame.tools.ImageUtil;
import sh.galvadex.hgame.tools.MemoryUnit;
import sh.galvadex.hgame.tools.SensorUnit;
import sh.galvadex.hgame.tools.SignTools;

/**
 * Base bridge class whose protected hooks (extraCallApp, sendNotify, downloadApk and the like)
 * return empty or placeholder values; getInstance prefers a subclass loaded by name so those hooks
 * can be replaced without touching the dispatch code here.
 */
public class IJavaInterface {
    /**
     * Lazily filled singleton, shared by every static and instance path that calls getInstance; it
     * stays null until the first getInstance call.
     */
    public static IJavaInterface sInstance;
    /**
     * Log tag used for the reflection failure in getInstance and for the install-time trace in
     * isFirstLanunch.
     */
    private static String TAG = "IJavaInterFace";

    /**
     * Returns the cached instance, or builds one on first use. The no-argument constructor of the
     * class named "sh.galvadex.hgame.JavaInterface" is called by reflection so the concrete
     * subclass is chosen at run time. Any failure, such as the class not being present, having no
     * public no-argument constructor or not extending this class, is logged and the plain base
     * class is used instead, so the result is never null.
     */
    public static IJavaInterface getInstance() {
        if (sInstance == null) {
            try {
                Class clazz = Class.forName("sh.galvadex.hgame.JavaInterface");
                Constructor localConstructor = clazz.getConstructor(new Class[]{});
                sInstance = (IJavaInterface) localConstructor.newInstance(new Object[]{});
            } catch (Exception error) {
                Log.e(TAG, "[error] no class:sh.galvadex.hgame.JavaInterface found!");
                error.printStackTrace();
            }

        }

        // Second check is reached both when reflection failed and when it was skipped; it only
        // creates the fallback if nothing was assigned above.
        if (sInstance == null) {
            sInstance = new IJavaInterface();
        }

        return sInstance;
    }


    /**
     * Each nativeMsgCallback overload runs msgCallback on the Cocos2dx GL thread via queueEvent
     * rather than on the caller's thread, and pads unused message slots with empty strings. The
     * native side therefore always receives exactly five non-null-padded arguments, e.g.
     * nativeMsgCallback("launchAppDetailReview", "success") becomes
     * msgCallback("launchAppDetailReview", "success", "", "", "").
     */
    public static void nativeMsgCallback(final String event) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, "", "", "", "");
            }
        });
    }

    public static void nativeMsgCallback(final String event, final String msg1) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, "", "", "");
            }
        });
    }

    public static void nativeMsgCallback(final String event, final String msg1, final String msg2) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, "", "");
            }
        });
    }

    public static void nativeMsgCallback(final String event, final String msg1, final String msg2, final String msg3) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, msg3, "");
            }
        });
    }

    public static void nativeMsgCallback(final String event, final String msg1, final String msg2, final String msg3, final String msg4) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                msgCallback(event, msg1, msg2, msg3, msg4);
            }
        });
    }

    /**
     * Forwards a message id with no payload; the overloads below add a Bundle whose "count" key
     * tells the receiver how many of the keys "msg1" to "msg4" are filled.
     */
    public static void sendMessage(final int message1) {
        Platform.getInstance().sendMessage(message1);
    }

    public static void sendMessage(final int message1, final String str1) {

        // For one string the Bundle holds count=1 and msg1; the two-, three- and four-string
        // overloads follow the same pattern with count 2 to 4.
        Bundle msg = new Bundle();
        msg.putInt("count", 1);
        msg.putString("msg1", str1);

        Platform.getInstance().sendMessage(message1, msg);
    }

    public static void sendMessage(final int message1, final String str1, final String str2) {

        Bundle msg = new Bundle();
        msg.putInt("count", 2);
        msg.putString("msg1", str1);
        msg.putString("msg2", str2);

        Platform.getInstance().sendMessage(message1, msg);
    }

    public static void sendMessage(final int message1, final String str1, final String str2, final String str3) {

        Bundle msg = new Bundle();
        msg.putInt("count", 3);
        msg.putString("msg1", str1);
        msg.putString("msg2", str2);
        msg.putString("msg3", str3);
        Platform.getInstance().sendMessage(message1, msg);
    }

    public static void sendMessage(final int message1, final String str1, final String str2, final String str3, final String str4) {

        Bundle msg = new Bundle();
        msg.putInt("count", 4);
        msg.putString("msg1", str1);
        msg.putString("msg2", str2);
        msg.putString("msg3", str3);
        msg.putString("msg4", str4);

        Platform.getInstance().sendMessage(message1, msg);

    }

    /**
     * Implemented in native code; only the nativeMsgCallback overloads call it here, always from
     * inside a Runnable queued on the GL thread.
     */
    public static native void msgCallback(final String fevent, final String fmsg1, final String fmsg2, final String fmsg3, final String fmsg4);

    /**
     * 通用invoke接口
     */
    public static String invoke(String callName, String data) {
        // Default answer kept when callName matches none of the three known commands or when
        // parsing or a handler throws; e.g. invoke("unknownCall", "{}") returns "restart_2".
        String result = "restart_2";
        try {
            // The data string is always parsed as JSON first, so even log commands need a JSON
            // object with a "msg" field; malformed text throws JSONException and leaves the
            // default result.
            JSONObject object = new JSONObject(data);
            if (callName.equals("callApp")) {
                String msg = object.getString("msg");
                Log.d("lilith", "callName ;" + msg);
                // Dispatched through getInstance so a subclass loaded by reflection can supply its
                // own invokeCallApp or extraCallApp. For example data
                // "{\"msg\":\"getDeviceLang\"}" returns the default locale language such as "en".
                result = getInstance().invokeCallApp(msg, object);
            } else if (callName.equals("log2bugly")) {
                // Forwards the message text to the crash reporter's log and answers with an empty
                // string.
                ICrashReporter.reportLog(object.getString("msg"));
                result = "";
            } else if (callName.equals("log2Console")) {
                Log.d("lilith", "" + object.getString("msg"));
                result = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * invoke接口callApp处理，未知的调用交给extraCallApp
     */
    protected String invokeCallApp(String msg, JSONObject object) {
        // Empty string is the answer for every action that does not set a result, e.g.
        // restartGame, setBuglyUid, requestPermission and jumpAppSetting.
        String result = "";

        try {

            // Two-stage dispatch: the first switch maps the command text to a code and the second
            // runs that code. Adding a command needs a matching entry in both switches; text with
            // no entry keeps -1 and falls to the default branch, which hands it to extraCallApp.
            int code = -1;
            switch (msg) {
                case "setMultipleTouchEnabled":
                    code = 0;
                    break;
                case "cleanWebCache":
                    code = 1;
                    break;
                case "restartGame":
                    code = 2;
                    break;
                case "getAppMode":
                    code = 3;
                    break;
                case "getAppNetStatus":
                    code = 4;
                    break;
                case "exitApp":
                    code = 5;
                    break;
                case "getCurrnetAppVersion":
                    code = 6;
                    break;
                case "getDeviceModelName":
                    code = 7;
                    break;
                case "openUrl":
                    code = 8;
                    break;
                case "downloadApk":
                    code = 9;
                    break;
                case "checkNotificationPer":
                    code = 10;
                    break;
                case "getNetWorkType":
                    code = 11;
                    break;
                case "launchAppDetail":
                    code = 12;
                    break;
                case "getPushClientId":
                    code = 13;
                    break;
                case "sendNotify":
                    code = 14;
                    break;
                case "cancelNotify":
                    code = 15;
                    break;
                case "hideNavigation":
                    code = 16;
                    break;
                case "getDeviceLang":
                    code = 17;
                    break;
                case "getDeviceLocale":
                    code = 18;
                    break;
                case "getX5Status":
                    code = 19;
                    break;
                case "getPlatformName":
                    code = 20;
                    break;
                case "getRegionName":
                    code = 21;
                    break;
                case "getChannelName":
                    code = 22;
                    break;
                case "getFlavorChannel":
                    code = 23;
                    break;
                case "getFlavorSDKName":
                    code = 24;
                    break;
                case "checkDebugSwitch":
                    code = 25;
                    break;
                case "checkDebugPatch":
                    code = 26;
                    break;
                case "checkSDKDebugSwitch":
                    code = 27;
                    break;
                case "setBuglyUid":
                    code = 28;
                    break;
                case "getObbDir":
                    code = 29;
                    break;
                case "isObbMode":
                    code = 30;
                    break;
                case "isTestRevMode":
                    code = 31;
                    break;
                case "getSharedStoragePath":
                    code = 32;
                    break;
                case "checkPermission":
                    code = 33;
                    break;
                case "shouldShowRequestPermissionRationale":
                    code = 34;
                    break;
                case "requestPermission":
                    code = 35;
                    break;
                case "jumpAppSetting":
                    code = 36;
                    break;
                case "saveImageToGallery":
                    code = 37;
                    break;
                case "getMetaXMLValue":
                    code = 38;
                    break;
                case "setExtraData":
                    code = 39;
                    break;
                case "getArch":
                    code = 40;
                    break;
                case "isLowSystem":
                    code = 41;
                    break;
                case "getSignatures":
                    code = 42;
                    break;
                case "getIntentBundle":
                    code = 43;
                    break;
                case "clearIntentBundle":
                    code = 44;
                    break;
                case "initSensorManager":
                    code = 45;
                    break;
                case "removeSensorManager":
                    code = 46;
                    break;
                case "startAngle":
                    code = 47;
                    break;
                case "localeCompare":
                    code = 48;
                    break;
                case "getRingerMode":
                    code = 49;
                    break;
                case "getNotificationJumpId":
                    code = 50;
                    break;
                case "isFirstLanunch":
                    code = 51;
                    break;
                case "sdkOnCreate":
                    code = 52;
                    break;
                case "getAvailMemory":
                    code = 53;
                    break;
                case "getTotalMemory":
                    code = 54;
                    break;
                case "getTotalInternalMemorySize":
                    code = 55;
                    break;
                case "getAvailableInternalMemorySize":
                    code = 56;
                    break;
                case "getTotalExternalMemorySize":
                    code = 57;
                    break;
                case "getFreeSpace":
                    code = 58;
                    break;
            }
            switch (code) {
                case 0:
                    boolean enable = object.getBoolean("enable");
                    // Returns directly with whatever setMultipleTouchEnabled gives back, bypassing
                    // the result variable; the "enable" key is required, otherwise getBoolean
                    // throws JSONException and the answer becomes "".
                    return Cocos2dxGLSurfaceView.getInstance().setMultipleTouchEnabled(enable);
                case 1:
                    // Answers with the command name itself and does no cache work in this class.
                    return "cleanWebCache";
                case 2:
                    Platform.getInstance().releadGame();
                    break;
                case 3:
                    // The get-style cases from here on mostly copy a static field of Platform or a
                    // device value into the result without further processing.
                    result = Platform.mWebAppMode;
                    break;
                case 4:
                    result = getNetworkType();
                    break;
                case 5:
                    result = "";
                    Platform.getInstance().exitGame();
                    break;
                case 6:
                    result = Platform.mVersionName;
                    break;
                case 7:
                    // Fixed text, independent of the real device model.
                    result = "Android";
                    break;
                case 8:
                    String url = object.getString("url");
                    // jumpUrl answers "" if an Activity accepted the view intent and "error"
                    // otherwise.
                    result = jumpUrl(url);
                    break;
                case 9:
                    String downloadUrl = object.getString("url");
                    downloadApk(downloadUrl);
                    result = "";
                    break;
                case 10:
                    result = checkNotificationPer();
                    break;
                case 11:
                    result = getNetworkType();
                    break;
                case 12:
                    // The target app's package id is read from the "url" key and the optional
                    // store package from "market"; the outcome is reported asynchronously through
                    // nativeMsgCallback, not in the returned string.
                    String packageName = object.getString("url");
                    String marketName = object.getString("market"); //market
                    launchAppDetail(packageName, marketName);
                    break;
                case 13:
                    result = getPushClientId(object);
                    break;
                case 14:
                    result = sendNotify(object);
                    break;
                case 15:
                    result = cancelNotify(object);
                    break;
                case 16:
                    result = "";
                    break;
                case 17:
                    // Language and country come from the JVM default Locale, e.g. "en" and "US"
                    // for an en_US device; either may be empty if the locale lacks that part.
                    result = Locale.getDefault().getLanguage();
                    break;
                case 18:
                    result = Locale.getDefault().getCountry();
                    break;
                case 19:
                    result = "";
                    break;
                case 20:
                    result = Platform.mPlatformName;
                    break;
                case 21:
                    result = Platform.mRegionDir;
                    break;
                case 22:
                    result = Platform.mChannelName;
                    break;
                case 23:
                    result = Platform.mFlavorChannel;
                    break;
                case 24:
                    result = Platform.mFlavorSDKName;
                    break;
                case 25:
                    result = Platform.mDebugSwitch;
                    break;
                case 26:
                    result = Platform.mDebugPatch;
                    break;
                case 27:
                    // Converts the boolean to the capitalised text "True"/"False", which differs
                    // from the lowercase "true"/"false" used by isLowSystem below; callers must
                    // match the exact case per command.
                    result = Platform.getInstance().getSdkDebugSwitch() ? "True" : "False";
                    break;
                case 28:
                    String uid = object.getString("uid");
                    Platform.getInstance().setBuglyUid(uid);
                    break;
                case 29:
                    // Path of the app's OBB directory from the Activity; this result is
                    // independent of the isObbMode flag.
                    File obbFile = Platform.getInstance().getActivity().getObbDir();
                    result = obbFile.getPath();
                    break;
                case 30:
                    result = Platform.mObbMode;
                    break;
                case 31:
                    result = Platform.mRevMode;
                    break;
                case 32:
                    File file = Environment.getExternalStorageDirectory();
                    result = file.getPath();
                    break;
                case 33:
                    String p1 = object.getString("permission");
                    // Answers "True" or "False" according to PermissionUtil.checkPermission for
                    // the permission name passed in "permission".
                    if (PermissionUtil.checkPermission(Platform.getInstance().getActivity(), p1)) {
                        result = "True";
                    } else {
                        result = "False";
                    }
                    break;
                case 34:
                    String p2 = object.getString("permission");
                    result = PermissionUtil.shouldShowRequestPermissionRationale(Platform.getInstance().getActivity(), p2) ? "True" : "False";
                    break;
                case 35:
                    String p3 = object.getString("permission");
                    // Starts the request only; the result of the permission dialog is not part of
                    // this answer, which stays "".
                    PermissionUtil.requestPermission(Platform.getInstance().getActivity(), p3);
                    break;
                case 36:
                    jumpAppSetting();
                    break;
                case 37:
                    String path = object.getString("path");
                    String name = object.getString("name");
                    String successTip = object.getString("successTip");
                    String failTip = object.getString("failTip");
                    // All four keys are required; a missing one throws JSONException before
                    // anything is saved and the answer becomes "".
                    saveImageToGallery(path, name, successTip, failTip);
                    break;
                case 38:
                    String name1 = object.getString("key");
                    // A missing resource name makes getStringResourceByName throw a non-JSON
                    // exception, which escapes this method and makes invoke answer "restart_2".
                    result = getStringResourceByName(name1);
                    break;
                case 39:
                    Bundle bundle = new Bundle();
                    // The "extra" value is itself a JSON string that is parsed a second time; each
                    // of its values is read with getString, so numbers and booleans are stored as
                    // text, e.g. {"level":3} puts the string "3" under "level".
                    String extraStr = object.getString("extra");
                    JSONObject extraJson = new JSONObject(extraStr);
                    Iterator<String> iterator = extraJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = extraJson.getString(key);
                        bundle.putString(key, value);
                    }
                    setExtraData(bundle);
                    break;
                case 40:
                    result = getArchString();
                    break;
                case 41:
                    result = isLowSystem() ? "true" : "false";
                    break;
                case 42:
                    result = getSignaturesJson();
                    break;
                case 43:
                    HashMap extraData = Platform.getIntentData();
                    // Converts the Platform intent data map into a JSON object whose values are
                    // all toString() text, then answers with that object's text.
                    JSONObject dataJsonObject = mapToJson(extraData);
                    result = dataJsonObject.toString();
                    break;
                case 44:
                    IPlatform.clearIntentBundle();
                    result = "";
                    break;
                case 45:
                    SensorUnit.getInstance().init(Platform.getInstance().getActivity());
                    result = "";
                    break;
                case 46:
                    SensorUnit.getInstance().unregisterSensor();
                    result = "";
                    break;
                case 47:
                    String ag = object.getString("startAngle");
                    // The angle arrives as a string and is parsed here; text that is not a number
                    // throws NumberFormatException, which invoke turns into "restart_2".
                    float startAngle = Float.parseFloat(ag);
                    SensorUnit.getInstance().setStartAngle(startAngle);
                    result = "";
                    break;
                case 48: {
                    String str1 = object.getString("str1");
                    String str2 = object.getString("str2");
                    // Collator.getInstance() uses the default locale, so ordering follows that
                    // locale's rules; the raw comparison result is reduced to "-1", "0" or "1",
                    // e.g. any positive value becomes "1".
                    int compare = Collator.getInstance().compare(str1,
                            str2);
                    if (compare == 0) {
                        result = String.valueOf(0);
                    } else if (compare > 0) {
                        result = String.valueOf(1);
                    } else if (compare < 0) {
                        result = String.valueOf(-1);
                    }
                }
                break;
                case 49: {
                    AudioManager manager = (AudioManager) Platform.getInstance().getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // Ringer mode is mapped to "0" for silent, "1" for vibrate and "2" for normal.
                    int ringerMode = manager.getRingerMode();
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        result = String.valueOf(0);
                    } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        result = String.valueOf(1);
                    } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        result = String.valueOf(2);
                    } else {
                        result = IPlatform.getInstance().getNotificationJumpStr();
                    }
                }
                break;
                case 50:
                    // Answers the notification jump text held by the IPlatform singleton.
                    result = IPlatform.getInstance().getNotificationJumpStr();
                    break;
                case 51:
                    // Capitalised "True"/"False" from isFirstLanunch, which compares install and
                    // update times.
                    result = isFirstLanunch() ? "True" : "False";
                    break;
                case 52:
                    Platform.getInstance().reportOnCreate();
                    break;
                case 53:
                    // Memory and storage figures are numbers turned into decimal text by appending
                    // "", so the native side must parse them back.
                    result = MemoryUnit.getAvailMemory(Platform.getInstance().getActivity()) + "";
                    break;
                case 54:
                    result = MemoryUnit.getTotalMemory(Platform.getInstance().getActivity()) + "";
                    break;
                case 55:
                    result = MemoryUnit.getTotalInternalMemorySize() + "";
                    break;
                case 56:
                    result = MemoryUnit.getAvailableInternalMemorySize() + "";
                    break;
                case 57:
                    result = MemoryUnit.getTotalExternalMemorySize() + "";
                    break;
                case 58:
                    result = MemoryUnit.getFreeSpace() + "";
                    break;
                default:
                    // Unknown commands go to the overridable hook; its answer is returned
                    // unchanged.
                    result = extraCallApp(msg, object);
                    break;
            }
        } catch (JSONException e) {
            // Any JSONException from a missing key or bad nested JSON turns into an empty answer
            // rather than the "restart_2" default used by invoke.
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * invoke接口callApp扩展接口
     */
    protected String extraCallApp(String msg, JSONObject object) {
        // Base hook for commands the dispatch table does not know; it answers "" so unknown
        // commands succeed silently unless a subclass handles them.
        return "";
    }


    private static String jumpUrl(String url) {
        // Answers "error" when parsing the URI or starting the Activity throws, e.g. when no
        // installed app handles the scheme; on success the answer is "".
        String result = "error";
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            Platform.getInstance().getActivity().startActivity(intent);
            result = "";
        } catch (Exception e) {
        }
        return result;
    }


    private static void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty or null package id ends here without any nativeMsgCallback, so the native
            // side hears nothing back in that case.
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When a store package is given the intent is limited to that app; when it is empty
            // the system picks any handler for market URIs.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Platform.getInstance().getActivity().startActivity(intent);
            // Reported as success as soon as startActivity returns; the failure callback covers
            // any exception, including no store being installed.
            nativeMsgCallback("launchAppDetailReview", "success");
        } catch (Exception e) {
            nativeMsgCallback("launchAppDetailReview", "failed");
            e.printStackTrace();
        }
    }


    /**
     * Class codes returned by getNetworkClassByType; the wifi and unavailable values equal the
     * matching NETWORK_TYPE_ constants so those inputs pass through unchanged.
     */
    protected final static int NETWORK_CLASS_WIFI = -101;
    protected final static int NETWORK_CLASS_UNAVAILABLE = -1;
    /**
     * Unknown network class.
     */
    protected final static int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * Class of broadly defined "2G" networks.
     */
    protected final static int NETWORK_CLASS_2_G = 1;
    /**
     * Class of broadly defined "3G" networks.
     */
    protected final static int NETWORK_CLASS_3_G = 2;
    /**
     * Class of broadly defined "4G" networks.
     */
    protected final static int NETWORK_CLASS_4_G = 3;

    /**
     * Network type is unknown
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    /**
     * Current network is GPRS
     */
    public static final int NETWORK_TYPE_GPRS = 1;
    /**
     * Current network is EDGE
     */
    public static final int NETWORK_TYPE_EDGE = 2;
    /**
     * Current network is UMTS
     */
    public static final int NETWORK_TYPE_UMTS = 3;
    /**
     * Current network is CDMA: Either IS95A or IS95B
     */
    public static final int NETWORK_TYPE_CDMA = 4;
    /**
     * Current network is EVDO revision 0
     */
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    /**
     * Current network is EVDO revision A
     */
    public static final int NETWORK_TYPE_EVDO_A = 6;
    /**
     * Current network is 1xRTT
     */
    public static final int NETWORK_TYPE_1xRTT = 7;
    /**
     * Current network is HSDPA
     */
    public static final int NETWORK_TYPE_HSDPA = 8;
    /**
     * Current network is HSUPA
     */
    public static final int NETWORK_TYPE_HSUPA = 9;
    /**
     * Current network is HSPA
     */
    public static final int NETWORK_TYPE_HSPA = 10;
    /**
     * Current network is iDen
     */
    public static final int NETWORK_TYPE_IDEN = 11;
    /**
     * Current network is EVDO revision B
     */
    public static final int NETWORK_TYPE_EVDO_B = 12;
    /**
     * Current network is LTE
     */
    public static final int NETWORK_TYPE_LTE = 13;
    /**
     * Current network is eHRPD
     */
    public static final int NETWORK_TYPE_EHRPD = 14;
    /**
     * Current network is HSPA+
     */
    public static final int NETWORK_TYPE_HSPAP = 15;

    /**
     * Share their values with the class constants above, so getNetworkClassByType maps -101 to
     * -101 and -1 to -1.
     */
    protected final static int NETWORK_TYPE_WIFI = -101;
    protected final static int NETWORK_TYPE_UNAVAILABLE = -1;// no net
    /**
     * Side output of getNetworkClassByType holding the last matched standard name; it is shared
     * static state, so concurrent callers would overwrite each other's value.
     */
    protected static String netStandard = "";

    /**
     * Maps a numeric network type to a coarse class and records the standard name in netStandard.
     * netStandard is cleared first so types with no name, including wifi, unavailable, unknown and
     * unmatched values, leave it empty. Example: 13 gives "LTE" and returns 3; 9 gives "HSUPA" and
     * returns 2; an unmatched 99 returns 0.
     */
    protected static int getNetworkClassByType(int networkType) {
        netStandard = "";
        switch (networkType) {
            case NETWORK_TYPE_UNAVAILABLE:
                return NETWORK_CLASS_UNAVAILABLE;
            case NETWORK_TYPE_WIFI:
                return NETWORK_CLASS_WIFI;
            case NETWORK_TYPE_UNKNOWN:
                return NETWORK_CLASS_UNKNOWN;
            case NETWORK_TYPE_1xRTT:
                netStandard = "1xRTT";
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_CDMA:
                netStandard = "CDMA";
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_EDGE:
                netStandard = "EDGE";
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_EVDO_0:
                netStandard = "EVDO revision 0";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_EVDO_A:
                netStandard = "EVDO revision A";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_EVDO_B:
                netStandard = "EVDO revision B";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_GPRS:
                netStandard = "GPRS";
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_HSDPA:
                netStandard = "HSDPA";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_HSPA:
                netStandard = "HSPA";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_HSUPA:
                netStandard = "HSUPA";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_UMTS:
                netStandard = "UMTS";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
                netStandard = "LTE";
                return NETWORK_CLASS_4_G;
            case NETWORK_TYPE_IDEN:
                netStandard = "IDEN";
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_EHRPD:
                netStandard = "EHRPD";
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_HSPAP:
                netStandard = "HSPAP";
                return NETWORK_CLASS_3_G;
        }

        return 0;
    }

    /**
     * Reports the current connection as one of "null", "WIFI", "2G", "3G", "4G", "5G", "Mobile" or
     * "unknown". Steps run in a fixed order: no usable active network answers "null"; wifi that is
     * connected or connecting wins next, even if mobile data is also up; only then is the mobile
     * connection checked.
     */
    public static String getNetworkType() {
        try {

            final ConnectivityManager connectivity = (ConnectivityManager) Platform.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                // Both a missing active network and one flagged unavailable give the literal text
                // "null", not a Java null.
                if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                    return "null";
                }

                NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiNetInfo != null) {
                    NetworkInfo.State state = wifiNetInfo.getState();
                    if (null != state) {
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            return "WIFI";
                        }
                    }
                }

                NetworkInfo network = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (null != network) {
                    NetworkInfo.State state = network.getState();
                    if (null != state && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {

                        // The subtype is read from the active network info, not from the mobile
                        // info fetched just above, so it reflects whichever network is active.
                        int netSubType = activeNetInfo.getSubtype();

                        // Groups raw subtype numbers into generations; e.g. subtype 13 answers
                        // "4G" and subtype 8 answers "3G". Any subtype not listed falls through to
                        // "Mobile".
                        switch (netSubType) {
                            case NETWORK_TYPE_GPRS:// 1
                            case NETWORK_TYPE_EDGE:// 2
                            case NETWORK_TYPE_CDMA:// 4
                            case NETWORK_TYPE_1xRTT:// 7
                            case NETWORK_TYPE_IDEN:// 11
                            case 16:
                                return "2G";
                            case NETWORK_TYPE_UMTS://3
                            case NETWORK_TYPE_EVDO_0:// 5
                            case NETWORK_TYPE_EVDO_A:// 6
                            case NETWORK_TYPE_HSDPA:// 8
                            case NETWORK_TYPE_HSUPA:// 9
                            case NETWORK_TYPE_HSPA:// 10
                            case NETWORK_TYPE_EVDO_B:// 12
                            case NETWORK_TYPE_EHRPD:// 14
                            case NETWORK_TYPE_HSPAP:// 15
                            case 18:
                                return "3G";
                            case NETWORK_TYPE_LTE:// 13
                                return "4G";
                            case 20:
                                return "5G";
                        }

                        return "Mobile";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the connectivity service is null, when neither wifi nor mobile is connected
        // or connecting, or after any exception.
        return "unknown";
    }

    /**
     * The notification and download hooks below are base behaviour: they return empty or
     * placeholder text and do nothing, and are reached through the instance from getInstance, so a
     * subclass may replace them.
     */
    public String getPushClientId(JSONObject object) {
        return "";
    }

    protected String checkNotificationPer() {
        // Returns its own name instead of a permission state; callers of the base class get this
        // literal text.
        return "checkNotificationPer";
    }

    protected String cancelNotify(JSONObject object) {
        return "";
    }

    protected void downloadApk(String url) {
    }

    protected String sendNotify(JSONObject object) {
        return "";
    }


    /**
     * Opens the system app details screen for this package; Uri.fromParts("package", name, null)
     * builds "package:<name>". The new-task flag is added before startActivity, and exceptions
     * from it are not caught here but reach invoke's catch.
     */
    public static void jumpAppSetting() {
        Activity activity = Platform.getInstance().getActivity();
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package",
                packageName, null));
        activity.startActivity(intent);
    }

    /**
     * Delegates to ImageUtil with the current Activity; the first argument is the "path" value
     * from the command, passed through as is, and the two tips are handed over unchanged.
     */
    public static void saveImageToGallery(String baseData, String displayName, String successTip, String failTip) {
        Activity activity = Platform.getInstance().getActivity();
        ImageUtil.saveImageToGallery(activity, baseData, displayName, successTip, failTip);
    }

    /**
     * Looks up a string resource of this package by name; getIdentifier answers 0 when the name is
     * unknown, and getString(0) then throws Resources.NotFoundException to the caller.
     */
    private String getStringResourceByName(String aString) {
        Activity activity = Platform.getInstance().getActivity();
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(aString, "string", activity.getPackageName());
        return resources.getString(id);
    }

    /**
     * Hands the string-only Bundle built in invokeCallApp to the SDK helper.
     */
    private void setExtraData(Bundle bundle) {
        SDKHelper.setExtraData(bundle);
    }

    /**
     * Joins the supported ABIs with ';' after each and lowercases the text, e.g. ["arm64-v8a",
     * "armeabi-v7a"] gives "arm64-v8a;armeabi-v7a;". From API 21 the full SUPPORTED_ABIS list is
     * used, below it the two legacy fields.
     */
    private String getArchString() {
        String[] cpuABIs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuABIs = Build.SUPPORTED_ABIS;
        } else {
            cpuABIs = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        StringBuilder sb = new StringBuilder();
        for (String arch : cpuABIs) {
            sb.append(arch);
            sb.append(';');
        }
        // Applies only to the pre-21 path, adding "x86;" after the two legacy ABI entries.
        if (Build.VERSION.SDK_INT < 21) {
            sb.append("x86");
            sb.append(";");
        }
        return sb.toString().toLowerCase();
    }

    /**
     * True below API 21 (Lollipop), matching the threshold getArchString uses for its legacy
     * branch.
     */
    public static boolean isLowSystem() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the signatures from SignTools as JSON array text, e.g. ["ab12", "cd34"] becomes
     * ["ab12","cd34"]; an exception inside the loop, including iterating a null list, leaves the
     * answer as "".
     */
    private static String getSignaturesJson() {
        String signature = "";
        JSONArray arr = new JSONArray();
        ArrayList<String> sigs = SignTools.getSignature(Platform.getInstance().getActivity().getApplicationContext());
        try {
            for (String s : sigs) {
                arr.put(s);
            }
            signature = arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Copies each entry as key.toString() to value.toString(), so every value becomes text; an
     * entry whose key or value is null throws inside the try and is skipped while the rest are
     * still copied.
     */
    public static JSONObject mapToJson(HashMap map) {
        JSONObject object = new JSONObject();
        object.keys();
        Set keys = map.entrySet();
        for (Object it : keys) {
            Map.Entry en = (Map.Entry) it;
            Object key = en.getKey();
            Object value = en.getValue();
            try {
                object.put(key.toString(), value.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return object;
    }

    /**
     * Reads each key with getString, so it expects a Bundle of string values like the one
     * setExtraData builds; a failing key is logged and skipped while the others are still copied.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, bundle.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 安装时间与更新时间相同（安装后未更新过）时返回true
     */
    public static boolean isFirstLanunch() {
        // Both times start at 0 and each lookup is caught separately, so a failing lookup leaves
        // its value at 0. If both fail, 0 equals 0 and the answer is true; if only one fails the
        // times differ unless the other is also 0.
        Activity activity = Platform.getInstance().getActivity();
        boolean isFirstLanunch = false;
        long firstInstallTime = 0L;
        long updateTime = 0L;
        try {
            firstInstallTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "firstTime: " + firstInstallTime + " updateTime:" + updateTime);

        // Equal install and update times mean the package has not been updated since install, e.g.
        // 1000 and 1000 gives true while 1000 and 5000 gives false.
        if (firstInstallTime == updateTime) {
            isFirstLanunch = true;
        }

        return isFirstLanunch;
    }

}
