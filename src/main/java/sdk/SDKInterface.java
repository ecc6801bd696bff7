/*
 * Adapts the platform's ISDKInterface hooks to the UI-less domestic SDK singleton, which nearly
 * every method reaches through getInstance(LilithUILessDomestic.class). initApp sets the locale,
 * layout and orientation. showPrivacy gates further setup on the privacy dialog, and its agree
 * path runs initReportCenter, gotoInit, then Platform.lilithSDKInit. Activity lifecycle hooks
 * forward to the SDK's report calls, and onCreate registers mObserver while onDestroy removes it.
 * Native callers pass arguments as Bundles of strings that are parsed here, and results return as
 * JSON strings or nativeMsgCallback messages.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.JPush.JPushMessage;

import sh.galvadex.hgame.IJavaInterface;
import sh.galvadex.hgame.IPlatform;
import sh.galvadex.hgame.JavaInterface;
import sh.galvadex.hgame.NotchScreenHandler;
import sh.galvadex.hgame.platform.Platform;
import sh.galvadex.hgame.tools.HgameInterface;

public class SDKInterface extends ISDKInterface {
    private static final String TAG = "SDKInterface";
    /**
     * This flag is set to true only in the privacy dialog's agree callback and is never reset in
     * this class; because it is static, other code can read it without an instance.
     */
    public static boolean isOfficePrivacyAgree = false;

    @Override
    public void initApp(Application app) {
        LilithSDK.getInstance(LilithUILessDomestic.class).init(app);
        //Set the displayed language
        LilithSDK.getInstance(LilithUILessDomestic.class).setLocale(new Locale("zh", "CN"));
        Bundle bd = new Bundle();
        // The two Gravity flags combine by bitwise OR, so the value stored under PlayPhoneGravity
        // is BOTTOM|LEFT.
        bd.putInt("PlayPhoneGravity", Gravity.BOTTOM|Gravity.LEFT);
        LilithSDK.getInstance(LilithUILessDomestic.class).setInitConfig(bd);

        //Portrait orientation for the SDK interfaces
        LilithSDK.getInstance(LilithUILessDomestic.class).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void lilithSDKInit() {
        super.lilithSDKInit();
        Application app = Platform.getInstance().getApplication();
        // Push messaging is initialized with the Application object, while the Weibo setup below
        // takes the current Activity from getActivity().
        JPushMessage.getInstance().init(app);

        Activity activity = getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).initWeibo(activity);

    }

    @Override
    public void showPrivacy(Bundle savedInstanceState, Activity mActivity, HgameInterface hgameInterface) {
        super.showPrivacy(savedInstanceState, mActivity, hgameInterface);

        // The dialog result decides whether the game continues: agree runs the rest of the init
        // chain, and disAgree shuts the SDK down and quits.
        LilithSDK.getInstance(LilithUILessDomestic.class).showPrivacyShowDialog(mActivity, new LilithSDK.ProtocolCallback() {
            @Override
            public void agree() {
                Log.d(TAG, "hgameInterface agree");

                //After agreeing to the privacy policy, initialize the report center before the rest of the SDK
                isOfficePrivacyAgree = true;
                LilithSDK.getInstance(LilithUILessDomestic.class).initReportCenter();
                // gotoInit receives false as its second argument, and then Platform.lilithSDKInit
                // runs. Native code hears onOfficeProtocolResult success only after both calls
                // return.
                hgameInterface.gotoInit(savedInstanceState,false);
                Platform.getInstance().lilithSDKInit();
                JavaInterface.nativeMsgCallback("onOfficeProtocolResult", "success");
            }

            @Override
            public void disAgree() {
                Log.e("test","====== disAgree ======");
                // Handler() binds to the current thread's looper, so disAgree must be delivered on
                // a looper thread. Nothing happens until the 500 ms delay elapses, and unInit here
                // goes through the untyped getInstance().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        //Uninitialize the SDK, then exit the game
                        LilithSDK.getInstance().unInit();
                        Platform.getInstance().exitGame();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void login(Activity activity){
        // No result is returned; the login outcome arrives asynchronously through the SDK's
        // observer callbacks.
        LilithSDK.getInstance(LilithUILessDomestic.class).startLogin(activity);
    }

    @Override
    public void pay(Activity activity, String productId, String extraInfo){

        // The price, title and description are read from SDKHelper's extra-data Bundle, while
        // extraInfo is passed to startPay unchanged.
        Bundle bd = SDKHelper.getExtraData();
        int price = 0;
        String title = "test1";
        String description = "test2";

        // If price is not an integer string, parseInt throws, the catch prints the error, and
        // title and description keep their initial values because they are assigned after the
        // parse. For example, price "abc" leads to startPay(activity, 0, "test1", "test2",
        // extraInfo). A null Bundle lands in the same catch with the same defaults.
        try {
            // A missing price key yields "0", so price becomes 0. Missing title or pay_description
            // keys become empty strings, which replace the initial values.
            String price_str = bd.getString("price", "0");
            price = Integer.parseInt(price_str);
            title = bd.getString("title", "");
            description = bd.getString("pay_description", "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        LilithSDK.getInstance(LilithUILessDomestic.class).startPay(activity, price, title, description, extraInfo);
    }

    @Override
    public void showFaq(final Activity activity, Bundle bd){
        LilithSDK.getInstance(LilithUILessDomestic.class).showFAQs(activity, bd);
    }

    @Override
    public void showConversation(final Activity activity, final Bundle bd){
        LilithSDK.getInstance(LilithUILessDomestic.class).showConversation(activity, bd);
    }

    @Override
    public void showTerms(Activity activity){
        LilithSDK.getInstance(LilithUILessDomestic.class).startProtocolViewV2Ok(activity);
    }

    @Override
    public void switchOrLink(Activity activity){
        LilithSDK.getInstance(LilithUILessDomestic.class).switchOrLinkAccount(activity);
    }

    @Override
    public void onApplicationTerminate() {
        LilithSDK.getInstance(LilithUILessDomestic.class).unInit();
        LilithSDK.getInstance(LilithUILessDomestic.class).killSDKProcess(0L);
    }

    @Override
    public void reportRevenue(String category, String eventName, String currency, double amount, String... params) {
        // This and the other report methods pass the same params array reference straight to the
        // SDK, with no checks here.
        LilithSDK.getInstance(LilithUILessDomestic.class).reportWithRevenue(category, eventName, currency, amount, params);
    }

    @Override
    public void report(String category, String eventName, String... params) {
        LilithSDK.getInstance(LilithUILessDomestic.class).report(category, eventName, params);
    }

    @Override
    public void reportToLilithImmediate(String eventName, String... params) {
        LilithSDK.getInstance(LilithUILessDomestic.class).reportToLilithImmediate(eventName, params);
    }

    @Override
    public void setConversationExtraInfo(Bundle bundle) {
        LilithSDK.getInstance(LilithUILessDomestic.class).saveExtraInfo(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "exec onCreate");
        // Registering here and removing in onDestroy ties mObserver to the activity's lifetime.
        // SDK events outside that window do not reach it through this registration.
        LilithSDK.getInstance(LilithUILessDomestic.class).addSDKObserver(mObserver);

        // getData() is null for a plain launch, so query parameters are parsed and logged only
        // when the activity was started with a data URI. Nothing else here uses them.
        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            Platform.getInstance();
            Log.d(TAG, "intent params:" + IPlatform.getUriQueryParams(data).toString());
        }
    }

    @Override
    public void reportOnCreate() {
        Log.d(TAG, "exec reportOnCreate");
        Activity activity = getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportOnCreate(activity);
    }

    @Override
    public void onDestroy() {
        LilithSDK.getInstance(LilithUILessDomestic.class).removeSDKObserver(mObserver);
    }

    @Override
    public void onResume() {
        // These lifecycle forwards take the Activity from Platform rather than from getActivity(),
        // and pass it unchanged to the matching SDK report call.
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportResume(activity);
    }

    @Override
    public void onPause() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportPause(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportOnNewIntent(activity, intent);
    }

    @Override
    public void onStart() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportStart(activity);
    }

    @Override
    public void onStop() {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportStop(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, and then the SDK receives the same request and result codes, so both
        // layers see every activity result.
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // As in onActivityResult, the base class handles the permission result before the SDK gets
        // the same arrays.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).reportKeyUpEvent(activity, keyCode, event);
    }

    @Override
    public void shareToWechat(Bundle args) {

        // The type must be a decimal integer string. A missing key gives "", and
        // Integer.parseInt("") throws NumberFormatException out of this method before any share
        // call.
        String typeStr = args.getString("type", "");
        int type = Integer.parseInt(typeStr);
        String filePath = args.getString("filePath", "");

        Activity activity = Platform.getInstance().getActivity();
        Log.d(TAG, "share type :" + type + " , filePath: " + filePath);
        LilithSDK.getInstance(LilithUILessDomestic.class).wechatSharePhoto(activity, type, filePath);
    }

    @Override
    public void shareToFriend(Bundle args) {

    }

    @Override
    public void shareToQQ(Bundle args) {
        doShareToQQ(args);
    }

    //Copy the image into external storage first, then share it to QQ from there
    private void doShareToQQ(Bundle args) {

        String filePath = args.getString("filePath", "");
        Activity activity = Platform.getInstance().getActivity();
        Log.d(TAG, "filePath: " + filePath);
        // The file name is the text after the last '/', so /data/x/shot.png gives shot.png, and a
        // path with no '/' is used whole. The copy goes to the root of external storage under that
        // name.
        String[] tmp = filePath.split("/");
        String fileName = tmp[tmp.length -1];
        String path = Environment.getExternalStorageDirectory().getPath()+"/"+fileName;
        Log.d(TAG, "externalFilePath: " + path);

        try {
            final File oldfile = new File(filePath);
            final File newfile = new File(path);
            // createNewFile returns false without error when the file already exists. The
            // FileOutputStream opened during the copy truncates the file either way, so an older
            // file of the same name is overwritten.
            newfile.createNewFile();
            copyFileUsingFileChannels(oldfile, newfile);
            // The share uses the copied external path, not filePath. Exceptions from creating or
            // copying the file, or from the share call, are caught and only printed, and the
            // callback only logs the result, so the caller gets no outcome.
            LilithSDK.getInstance(LilithUILessDomestic.class).qqSharePhoto(activity, path, null, 0, new SDKRemoteCallback() {

                @Override
                public void onCallback(boolean success, int errorCode, Bundle status_bundle) {
                    Log.d(TAG, "shareToQQ result: " + success);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareToWeibo(Bundle args) {
        String filePath = args.getString("filePath", "");
        Activity activity = Platform.getInstance().getActivity();
        Log.d(TAG, "shareToWeibo filePath: " + filePath);
        LilithSDK.getInstance(LilithUILessDomestic.class).weiboSharePhoto(activity, filePath, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errorCode, Bundle status_bundle) {
                Log.d(TAG, "shareToWeibo result: " + success + "errCode:" + errorCode);
            }
        });
    }

    /**
     * transferFrom writes up to the source's size in bytes into dest starting at position 0.
     * Try-with-resources closes both channels, and with them their streams, even when the copy
     * throws.
     */
    private static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        try (FileChannel inputChannel = new FileInputStream(source).getChannel();
             FileChannel outputChannel = new FileOutputStream(dest).getChannel();) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        }
    }

    @Override
    public void genShareQRCode(Bundle args) {
        // Width and height arrive as strings, and a missing key gives "", which makes parseInt
        // throw before generateQRCode runs. No result is returned from this method.
        String widthStr = args.getString("width","");
        String heightStr = args.getString("height", "");
        int width = Integer.parseInt(widthStr);
        int height = Integer.parseInt(heightStr);
        Log.d(TAG, "genQRCode: " + width +", "+ height);
        LilithSDK.getInstance(LilithUILessDomestic.class).generateQRCode(width, height);
    }

    @Override
    public void setLilithSDKInfo(Bundle args) {
        Log.d(TAG, "setLilithSDKInfo");
        // Every field is read as a string that defaults to "0". Numeric fields go through
        // Long.parseLong or Integer.parseInt, so a missing key becomes 0, level "12" becomes 12,
        // and a non-numeric value throws before anything is reported.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(args.getString("roleId", "0"));
        roleInfo.setRoleName(args.getString("roleName", "0"));
        roleInfo.setServerId(Long.parseLong(args.getString("serverId", "0")));
        roleInfo.setServerName(args.getString("serverName", "0"));
        roleInfo.setGuidId(Long.parseLong((args.getString("guildId", "0"))));
        roleInfo.setGuidName(args.getString("guildName", "0"));
        roleInfo.setLevel(Integer.parseInt(args.getString("level", "0")));
        roleInfo.setVipLevel(Integer.parseInt(args.getString("vipLevel", "0")));
        roleInfo.setBalance(Integer.parseInt(args.getString("balance", "0")));
        roleInfo.setCreateRoleTime(Long.parseLong(args.getString("createRoleTime", "0")));
        // eventType is parsed into the reportType argument of reportRoleInfo and is 0 when the key
        // is absent.
        int reportType = Integer.parseInt(args.getString("eventType", "0"));
        Activity activity = Platform.getInstance().getActivity();
        LilithSDK.getInstance().reportRoleInfo(activity, reportType, roleInfo);
    }

    @Override
    public void bindLoginType(String loginType) {
        try {
            Activity activity = getActivity();
            // valueOf needs the exact enum constant name, such as "TYPE_MOBILE_LOGIN". An unknown
            // name or null throws, and the catch only prints the error. Only the mobile type
            // starts a bind; every other type reaches default and does nothing.
            LoginType type = LoginType.valueOf(loginType);
            switch (type) {
                case TYPE_MOBILE_LOGIN:
                    LilithSDK.getInstance(LilithUILessDomestic.class).startBindPhone(activity);
                    break;
                default:
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startIdCertification() {
        Activity activity = getActivity();
        LilithSDK.getInstance(LilithUILessDomestic.class).startIdCertification(activity);
    }

    public static String getAssocaitePhone() {
        // The result is a string, not a boolean. It is "False" when queryCurrentUserInfo returns
        // null or the mobile login map is null, and "True" when getLoginTypeInfo returns any
        // non-null map.
        String result = "False";
        UserInfo userInfo = LilithSDK.getInstance(LilithUILessDomestic.class).queryCurrentUserInfo();
        if (userInfo == null) {
            return result;
        }
        Map<String,String> dataMap = userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN);

        if (dataMap != null) {
            result = "True";
        }

        return result;
    }

    public static String getDapParams() {
        // The method returns the three values from assets/dap.properties as a JSON string, such as
        // {"aos_channel":"c","aos_adid":"a","game_id":"g"}. A missing property makes getProperty
        // return null, and org.json's put with null removes that key. Any failure, including a
        // missing asset, returns the empty string.
        String sResDapParams = "";
        Properties props = new Properties();
        String sResAosChannel = new String();

        try {
            Context ctx = Platform.getInstance().getApplication().getApplicationContext();
            try (InputStream in = ctx.getAssets().open("dap.properties")) {
                props.load(in);
            }
            sResAosChannel = props.getProperty("aos_channel");
            String sResAosAdid = props.getProperty("aos_adid");
            String sResGameId = props.getProperty("game_id");

            JSONObject json = new JSONObject();

            json.put("aos_channel", sResAosChannel);
            json.put("aos_adid", sResAosAdid);
            json.put("game_id", sResGameId);
            sResDapParams = json.toString();
            Log.d(TAG, "dap params: " + sResDapParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sResDapParams;
    }

    public static String getUserInfo() {
        // Only true flags are written, each as the integer 1, and false flags are left out rather
        // than set to 0. A null user, or a user with no identification and no links, therefore
        // yields "{}".
        JSONObject json = new JSONObject();
        UserInfo userInfo = LilithSDK.getInstance(LilithUILessDomestic.class).queryCurrentUserInfo();

        if (userInfo != null) {
            boolean isIdentified = userInfo.isIdentified();
            boolean isLinkedPhone = false;
            boolean isLinkedQQ = false;
            boolean isLinkedWechat = false;
            Map<String, String> dataMap;
            dataMap = userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN);

            if (dataMap != null) {
                isLinkedPhone = true;
            }

            dataMap = userInfo.getLoginTypeInfo(LoginType.TYPE_QQ_LOGIN);

            if (dataMap != null) {
                isLinkedQQ = true;
            }

            dataMap = userInfo.getLoginTypeInfo(LoginType.TYPE_WECHAT_LOGIN);

            if (dataMap != null) {
                isLinkedWechat = true;
            }

            try {
                if (isIdentified == true) {
                    json.put("isIdentified", 1);
                }
                if (isLinkedPhone == true) {
                    json.put("isLinkedPhone", 1);
                }
                if (isLinkedQQ == true) {
                    json.put("isLinkedQQ", 1);
                }
                if (isLinkedWechat == true) {
                    json.put("isLinkedWechat", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public void getDeviceInfo() {
        // Each call starts a new thread, so the getDeviceInfo message is sent from that thread
        // rather than the caller's. The static Platform and NotchScreenHandler values are read
        // when the thread runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Activity activity = Platform.getInstance().getActivity();
                JSONObject json = new JSONObject();
                String idfa = Info.getDeviceId(activity);
                String google_aid = Info.getGoogleAdId(activity);
                String os_version = Info.getOSVersion();
                String device_model = Info.getDeviceModel();
                String channel_id = LoggerAppUtils.getChannelID(activity);
                String package_name = Platform.mPackageName;
                String android_id = Info.getAndroidId(activity);
                long total_memory_size = Info.getTotalMemorySize();
                String cpu_model = Info.getCPUModel();
                String channel_name = Platform.mChannelName;
                String region_name = Platform.mRegionDir;
                boolean is_notch_screen = NotchScreenHandler.isNotchScreen;
                boolean isSystemNotchAreaShowing = NotchScreenHandler.isSystemNotchAreaShowing;
                boolean isNotchSettingsOn_HW = NotchScreenHandler.isNotchSettingsOn_HW;
                // notchSize is read by index as width then height, so it must hold at least two
                // entries or this thread throws before any message is sent.
                int notch_size_width = NotchScreenHandler.notchSize[0];
                int notch_size_height = NotchScreenHandler.notchSize[1];
                String notch_info_str = NotchScreenHandler.notchInfoStr;
                int androidBottomGestureBounds = NotchScreenHandler.androidBottomGestureBounds;

                // The notch size is passed to initLilithChatNotch only when the screen has a notch
                // and the system is showing that area.
                if(is_notch_screen && isSystemNotchAreaShowing)
                    Platform.getInstance().initLilithChatNotch(notch_size_width, notch_size_height);

                // A JSONException from any put skips the remaining puts, but the partly filled
                // object is still sent below.
                try {
                    json.put("idfa", idfa);
                    json.put("google_aid", google_aid);
                    json.put("os_version", os_version);
                    json.put("device_model", device_model);
                    json.put("channel_id", channel_id);
                    json.put("package_name", package_name);
                    json.put("android_id", android_id);
                    json.put("total_memory_size", total_memory_size);
                    json.put("cpu_model", cpu_model);
                    json.put("channel_name", channel_name);
                    json.put("region_name", region_name);
                    json.put("is_notch_screen", is_notch_screen);
                    json.put("is_notch_screen_showing", isSystemNotchAreaShowing);
                    json.put("isNotchSettingsOn_HW", isNotchSettingsOn_HW);
                    json.put("notch_size_width", notch_size_width);
                    json.put("notch_size_height", notch_size_height);
                    json.put("notch_info_str", notch_info_str);
                    json.put("androidBottomGestureBounds", androidBottomGestureBounds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                IJavaInterface.nativeMsgCallback("getDeviceInfo", json.toString());
            }
        }).start();
    }

    @Override
    public boolean getSdkDebugSwitch() {
        // This returns the SDK's own debug-mode state; it is not stored in this class.
        return LilithSDK.getInstance(LilithUILessDomestic.class).isDebugMode();
    }
}
