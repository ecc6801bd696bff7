/*
 * Bridges a native game layer and the Android SDK in both directions. Native code calls the static
 * methods, which look up the shared instance in sInstance and forward to the matching
 * underscore-prefixed instance method; that method converts plain ints and strings into SDK types
 * and calls the SDK with the current Activity. Results return through the native call* methods,
 * either from the observer in mObserver and the customer-service listener that _start registers,
 * or from per-request callbacks such as those in _querySkus and _fbQueryFriends, with structured
 * data serialized as JSON strings. Callers must run setInstance first, then onActivityCreated so
 * getActivity has an Activity, then start before any SDK event can reach native code.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKInterface;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK-JNI桥接类
 */

public class JniBridge implements CustomerServiceInterface.CustomerServiceListener {

    /**
     * Shared instance behind every static entry point except callFunction and joinQQGroup. It is
     * null until setInstance runs, so those entry points throw NullPointerException if called
     * earlier. The field is volatile so an instance set on one thread is seen by native calls
     * arriving on another.
     */
    public static volatile JniBridge sInstance;

    /**
     * Held weakly so the bridge does not keep a destroyed Activity alive. Once the Activity is
     * collected, getActivity returns null and the SDK calls below receive null.
     */
    public WeakReference<Activity> mActivityRef;

    /**
     * Turns SDK events into native callbacks and does no other work. It only receives events after
     * _start has registered it with the SDK.
     */
    public final SDKObserver mObserver = new SDKObserver() {

        @Override
        public void onLoginFinish(long uid, String open_id, LoginType loginType) {
            // A null LoginType is replaced with TYPE_NONE so the getLoginType() and getAuthType()
            // calls below cannot throw. onLoginFailed and onBindFinish use the same guard.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // Success always reports error code 0 with a null message. The long uid goes to native
            // code as a decimal string, so uid 12345 arrives as "12345".
            callLoginFinished(
                true,
                0,
                null,
                loginType.getLoginType(),
                loginType.getAuthType(),
                String.valueOf(uid),
                open_id);
        }

        @Override
        public void onLoginFailed(LoginType loginType, final int errorCode) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // Failure reports the SDK's own errorCode with a fixed message. Both the user id and
            // the open id are null because no user exists yet.
            callLoginFinished(
                false,
                errorCode,
                "Login failed",
                loginType.getLoginType(),
                loginType.getAuthType(),
                null,
                null);
        }

        @Override
        public void onBindFinish(boolean status, long userId, String thirdPartyUserId, LoginType type) {
            if (type == null) {
                type = LoginType.TYPE_NONE;
            }
            // Both branches pass the user id and third-party id through, so native code sees which
            // account the bind was for even when it failed. Failure uses the fixed code -1 and the
            // message "bind error".
            if (status) {
                callBindFinished(
                    true,
                    0,
                    null,
                    type.getLoginType(),
                    type.getAuthType(),
                    String.valueOf(userId),
                    thirdPartyUserId);
            } else {
                callBindFinished(
                    false,
                    -1,
                    "bind error",
                    type.getLoginType(),
                    type.getAuthType(),
                    String.valueOf(userId),
                    thirdPartyUserId);
            }
        }

        @Override
        public void onVipGiftBagsUpdate(int gifts) {
            callVipGiftBagUpdate(gifts);
        }

        @Override
        public void onLaunchUrlUpdated(String url) {
            callLauchUrlUpdated(url);
        }

        @Override
        public void onRegionNotified(String region) {
            callRegionResult(region);
        }

        @Override
        public void onIdentified() {
            callIdentified();
        }

        @Override
        public void userForbidden() {
            callUserForbidden();
        }

        @Override
        public void userForbidden(String reason) {
            callUserForbiddenV2(reason);
        }

        @Override
        public void onPayFinish(boolean flag, int errorStatus, String payMessage, PayType payType) {
            // flag sets the generic status pair: success gives 0 and a null message, failure gives
            // -1 and "pay failed". The SDK's own errorStatus and payMessage go into the separate
            // payStatus and payMessage slots, and the pay source is sent as an int code.
            callPayFinished(
                flag,
                flag ? 0 : -1,
                flag ? null : "pay failed",
                errorStatus,
                payMessage,
                payType.getPayType());
        }

        @Override
        public void verifyServerCall(boolean success, String verifyData, String errorMessage, int errorCode, String pachageName) {
            // Arguments are matched to the native method by position, not by name. errorCode fills
            // the int slot, verifyData fills the next string, and errorMessage and pachageName
            // fill the last two string slots.
            callVerifyService(success, errorCode, verifyData, errorMessage, pachageName);
        }

        @Override
        public void userDoInProtocolView(boolean confirm_flag) {
            callUserDoInProtocolView(confirm_flag);
        }

        @Override
        public void deviceScoreCall(String openId) {
            try {
                // An empty or null openId is dropped, so native code never gets a device-score
                // callback without an id. Any exception raised while calling into native code is
                // printed and swallowed, so it does not propagate back into the SDK.
                if(!TextUtils.isEmpty(openId) && !"".equals(openId)){
                    callDeviceScore(openId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //sdk 诊断回调
        @Override
        public void onDiagnosePageFinishCallback(String pageId) {
            callDiagnosePageFinish(pageId);
        }

        @Override
        public void onDiagnoseProgressCallback(int progress, String currentPageId) {
            callDiagnoseProgress(progress,currentPageId);
        }

        @Override
        public void onDiagnoseErrorCallback(String errorCode, String errorMsg) {
            callDiagnoseError(errorCode, errorMsg);
        }

        @Override
        public void onDiagnoseCompleteCallback(String code, String hLevel, String desc) {
            callDiagnoseComplete(code, hLevel, desc);
        }
    };

    static {
        // Runs once when the class is initialized, before any native call* method can be invoked,
        // and binds those declarations to the llhsdk library. If the library is missing, loading
        // fails with UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("llhsdk");
    }

    // ==== jni call
    public static void start() {
        // Registers the observer and listener that forward SDK events to native code. Call it once
        // setInstance has run.
        getInstance()._start();
    }

    public static void login() {
        getInstance()._login();
    }

    public static void loginWithType(int loginType, int authType) {
        getInstance()._loginWithType(loginType, authType);
    }

    public static void logout() {
        getInstance()._logout();
    }

    public static void bindWithType(int loginType, int authType) {
        getInstance()._bindWithType(loginType, authType);
    }

    public static void switchLogin() {
        getInstance()._switchLogin();
    }

    public static void switchOrBind() {
        getInstance()._switchOrBind();
    }

    /**
     * payType follows the codes that _querySkus reports as item_type: 0 for an in-app product, 1
     * for a subscription.
     */
    public static void pay(String productId, String extra, int payType) {
        getInstance()._pay(productId, extra, payType);
    }

    public static void payWithCurrency(int amount, String title, String productId, String currency, String extra) {
        getInstance()._payWithCurrency(amount, title, productId, currency, extra);
    }

    public static void payWithValue(int amount, String title, String productId, String extra) {
        getInstance()._payWithValue(amount, title, productId, extra);
    }

    public static void report(String event, String data, String[] tags) {
        getInstance()._report(event, data, tags);
    }

    /**
     * Returns synchronously. Changes in the unread count also reach native code later through
     * onReceiveNotification and callCSUnreadMsg.
     */
    public static int getUnreadMsgCount() {
        return getInstance()._getUnreadMsgCount();
    }

    public static void visitWeb(String url) {
        getInstance()._visitWeb(url);
    }

    public static void identify() {
        getInstance()._identify();
    }

    public static void onActivityCreated(Activity activity) {
        getInstance()._onActivityCreated(activity);
    }

    public static String getAppId() {
        return getInstance()._getAppId();
    }

    public static String getAndroidId() {
        return getInstance()._getAndroidId();
    }

    public static String getAppVersion() {
        return getInstance()._getAppVersion();
    }

    public static String getChannelId() {
        return getInstance()._getChannelId();
    }

    public static String getDeviceModel() {
        return getInstance()._getDeviceModel();
    }

    public static void setOrientation(int orientation) {
        getInstance()._setOrientation(orientation);
    }

    public static String getGameId() {
        return getInstance()._getGameId();
    }

    public static String getLoginType() {
        return getInstance()._getLoginType();
    }

    public static String getBoundTypes() {
        return getInstance()._getBoundTypes();
    }

    public static String getOSVersion() {
        return getInstance()._getOSVersion();
    }

    public static String getUserId() {
        return getInstance()._getUserId();
    }

    public static String getToken() {
        return getInstance()._getToken();
    }

    public static String getPackageName() {
        return getInstance()._getPackageName();
    }

    public static String getSystemLanguage() {
        return getInstance()._getSystemLanguage();
    }

    public static String getIp() {
        return getInstance()._getIp();
    }

    /**
     * Returns nothing directly. The score request goes to the SDK, and a result reaches native
     * code only through the observer's deviceScoreCall, and only when it carries a non-empty
     * openId.
     */
    public static void getDeviceScore() {
        getInstance()._getDeviceScore();
    }

    public static String getOpenid() {
        return getInstance()._getOpenId();
    }

    public static String getRegion() {
        return getInstance()._getRegion();
    }

    public static boolean isUserIdentified() {
        return getInstance()._isUserIdentified();
    }

    public static boolean isNewUser() {
        return getInstance()._isNewUser();
    }

    public static void reportRoleInfo(int type, String zoneId, String roleId, int level, int vip, int sex,
                                      String role, String job, long power, String guild, long vcurrency,
                                      long rank) {
        getInstance()._reportRoleInfo(type, zoneId, roleId, level, vip, sex, role, job, power,
            guild, vcurrency, rank);
    }

    public static void reportWithRevenue(String event, double amount, String currency) {
        getInstance()._reportWithRevenue(event, amount, currency);
    }

    public static void reportWithRevenueAndName(String event, String pid, double amount, String currency, String[] tags) {
        getInstance()._reportWithRevenueAndName(event, pid, amount, currency, tags);
    }

    public static void reportToLilith(String event, String[] tags) {
        getInstance()._reportToLilith(event, tags);
    }

    public static void setLanguage(String language) {
        getInstance()._setLanguage(language);
    }

    /**
     * The argument string is first parsed into a key/value map by AppUtils.getStringToMap, and
     * that map is forwarded with the function name. The string result goes straight back to native
     * code.
     */
    public static String callFunctionForString(String function, String argument) {
        Map<String,String> map = AppUtils.getStringToMap(argument);
        return getInstance()._callFunctionForString(function, map);
    }

    /**
     * Unlike most entry points, this calls the SDK singleton directly, so it works even before
     * setInstance has run.
     */
    public static void callFunction(String function,String argument) {
        Map<String,String> map = AppUtils.getStringToMap(argument);
        LilithSDK.getInstance().callFunction(function, map);
    }

    public static void wechatSendText(String text, int sceneType) {
        getInstance()._wechatSendText(text, sceneType);
    }

    public static void wechatSendImage(String imageUri, String appName, String appIconUri,
                                       String openId, int sceneType) {
        getInstance()._wechatSendImage(imageUri, appName, appIconUri, openId, sceneType);
    }

    public static void wechatSendUrl(String linkUrl, String title, String description, String openId, int sceneType) {
        getInstance()._wechatSendUrl(linkUrl,title,description,openId,sceneType);
    }

    public static void wechatSendVideo(String videoUrl, String title, String description, String openId, int sceneType) {
        getInstance()._wechatSendVideo(videoUrl, title, description, openId, sceneType);
    }

    /**
     * Asynchronous: the advertising id comes back later through callGoogleAidReceived, not as a
     * return value.
     */
    public static void getGoogleAid() {
        getInstance()._getGoogleAid();
    }

    /**
     * Asynchronous: results arrive later through callQuerySkusResult as two JSON array strings.
     */
    public static void querySkus(String[] productIds) {
        getInstance()._querySkus(productIds);
    }

    public static void fbLike(String url) {
        getInstance()._fbLike(url);
    }

    public static void fbAppInvite(String previewImageUrl, String appLinkUrl) {
        getInstance()._fbAppInvite(previewImageUrl, appLinkUrl);
    }

    public static void fbShareImage(String path) {
        getInstance()._fbShareImage(path);
    }

    public static void fbShareAlbum() {
        getInstance()._fbShareAlbum();
    }

    public static void fbShareUrl(String title, String description, String linkUrl, String imageUrl) {
        getInstance()._fbShareUrl(title, description, linkUrl, imageUrl);
    }

    public static void fbQueryFriends() {
        getInstance()._fbQueryFriends();
    }

    /**
     * Only 1 turns VIP mode on. 0 and every other value, such as 2 or -1, turn it off.
     */
    public static void openVipMode(int isOpen) {
        boolean flag = false;
        if(isOpen == 0){
            flag = false;
        } else if (isOpen == 1){
            flag = true;
        }
        getInstance()._openVipMode(flag);
    }

    public static void customerServiceConversation(String metaData ,String[] tags) {
        getInstance()._customerServiceConversation(metaData, tags);
    }

    public static void customerServiceFAQ(String metaData ,String[] tags) {
        getInstance()._customerServiceFAQ(metaData, tags);
    }

    public static void reportError(String errorTag, String errorMessage) {
        getInstance()._reportError(errorTag, errorMessage);
    }

    /**
     * Maps the int the same way openVipMode does: 1 gives true, and any other value gives false.
     */
    public static void openAuditMode(int isAudit) {
        boolean isA = false;
        if(isAudit == 0){
            isA = false;
        } else if(isAudit == 1){
            isA = true;
        }
        getInstance()._openAuditMode(isA);
    }

    public static void startVerifyService(String signId, String currency, String price, String orderId) {
        getInstance()._startVerifyService(signId, currency, price, orderId);
    }

    public static void startProtocolViewV2Confrim() {
        getInstance()._startProtocolViewV2Confirm();
    }

    public static void startProtocolViewV2Ok() {
        getInstance()._startProtocolViewV2Ok();
    }

    public static boolean curUserIsGuest() {
        return getInstance()._curUserIsGuest();
    }

    public static void startDiagnoseWithPage(String pageId) {
        getInstance()._startDiagnoseWithPage(pageId);
    }

    public static void startDiagnoseWithConfig(String userId, String diagnose_id) {
        getInstance()._startDiagnoseWithConfig(userId, diagnose_id);
    }

    /*******************************
     *            三方SDK            *
     ******************************/

    public static boolean joinQQGroup(String groupkey) {
        // Returns the SDK's result directly, and like callFunction it does not depend on
        // sInstance.
        return LilithSDK.getInstance().joinQQGroup(groupkey);
    }

    public static String getLaunchUrl() {
        return getInstance()._getLaunchUrl();
    }

    // ==== C++ Callback ==== //

    public native void callLoginFinished(boolean status, int errorStatus, String errorMsg, int loginType, int authType, String uId, String openId);

    /**
     * Like callLoginFinished above, every native call* method is implemented in the llhsdk
     * library. Java only calls these methods, from observer events or request callbacks, and each
     * takes flat primitives or strings so the native side needs no Java object types.
     */
    public native void callBindFinished(boolean status, int errorStatus, String errorMsg, int bindType, int authType, String uId, String openId);

    public native void callVipGiftBagUpdate(int remain);

    public native void callPayFinished(boolean status, int errorStatus, String errorMsg, int payStatus, String payMessage, int paysource);

    public native void callCSUnreadMsg(int unreadCount);

    public native void callLauchUrlUpdated(String newUrl);

    public native void callRegionResult(String region);

    public native void callIdentified();

    public native void callUserForbidden();
    public native void callUserForbiddenV2(String ban_reason);

    public native void callSwitchFinished(boolean status, int errorStatus, String errorMsg, int errorType, int switchType, String uId, String openId);

    public native void callVerifyService(boolean isVerify, int result, String verify_data, String signId, String orderId);

    public native void callUserDoInProtocolView(boolean confirm_flag);

    public native void callDeviceScore(String openId);

    public native void callGoogleAidReceived(String aId);

    public native void callQuerySkusResult(String skuItems, String notFoundIds);

    public native void callFbFriendsQueried(boolean status, int datastore_id, String errCode, int caller_fb_open_id, boolean params, String friends);
    public native void callFbAppInviteResult(boolean fb_app_invite_success, int code, String error_code);
    //sdk 诊断
    public native void callDiagnosePageFinish(String pageId);

    public native void callDiagnoseProgress(int progress, String currentPageId);

    public native void callDiagnoseError(String errorCode, String errorMsg);

    public native void callDiagnoseComplete(String code,String hLevel,String desc);

    public Activity getActivity() {
        // Returns null both before the first onActivityCreated and after the held Activity has
        // been garbage collected.
        return mActivityRef != null ? mActivityRef.get() : null;
    }

    /**
     * Registers this bridge's observer and customer-service listener with the SDK. Until this
     * runs, SDK events never reach the native callbacks.
     */
    public void _start() {
        LilithSDK.getInstance().addSDKObserver(mObserver);
        LilithSDK.getInstance().setCustomerServiceListener(this);
    }

    public void _login() {
        LilithSDK.getInstance().startLogin(getActivity());
    }

    public void _loginWithType(final int loginType, final int authType) {
        LoginType loginType1 = LoginType.parseValue(loginType, authType);
        LilithSDK.getInstance().startLogin(getActivity(), loginType1);
    }

    /**
     * Logging out only clears the SDK's auto-login state. It triggers no native callback.
     */
    public void _logout() {
        LilithSDK.getInstance().clearAutoLogin();
    }

    public void _switchLogin() {
        LilithSDK.getInstance().startSwitchAccount(getActivity());
    }

    public void _switchOrBind() {
    }

    public void _bindWithType(final int bindType, final int authType) {
        LoginType loginType1 = LoginType.parseValue(bindType, authType);
        LilithSDK.getInstance().bindLogin(getActivity(), loginType1);
    }

    public void _report(String reportValue, String name, String[] exParams) {
        LilithSDK.getInstance().report(reportValue, name, exParams);
    }

    public int _getUnreadMsgCount() {
        return LilithSDK.getInstance().getUnreadMsgCount();
    }

    public void _pay(String productId, String extra, int payType) {
        // Any payType other than 0 or 1 falls through the switch, so no purchase starts and no pay
        // callback follows.
        switch (payType) {
            case 0: { // PAY_TYPE_INAPP
                LilithSDK.getInstance().startPay(getActivity(), productId, extra);
                break;
            }
            case 1: // PAY_TYPE_SUBS
                LilithSDK.getInstance().startPaySubscription(getActivity(), productId, extra);
                break;
        }
    }

    public void _payWithCurrency(int amount, String title, String productId, String currency, String extra) {
        LilithSDK.getInstance().startPay(getActivity(), amount, title, productId, extra, currency);
    }

    public void _payWithValue(int amount, String title, String productId, String extra) {
        LilithSDK.getInstance().startPay(getActivity(), amount, title, productId, extra);
    }

    public void _identify() {
        LilithSDK.getInstance().startIdCertification(getActivity());
    }

    public void _onActivityCreated(Activity activity) {
        // A null Activity is ignored, so the previously held Activity, if any, stays in use.
        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    public void _visitWeb(String urlString) {
        LilithSDK.getInstance().startBrowserActivity(getActivity(), urlString, null);
    }

    public String _getGameId() {
        return AppUtils.getGameID(getActivity());
    }

    public String _getAppId() {
        return LilithSDK.getInstance().getAppId(getActivity());
    }

    public String _getAppVersion() {
        // The numeric version code is returned as a string, so a version code of 57 becomes "57".
        return String.valueOf(AppUtils.getVersionCode(getActivity()));
    }

    public String _getAndroidId() {
        return Info.getAndroidId(getActivity());
    }

    public String _getChannelId() {
        return LoggerAppUtils.getChannelID(getActivity());
    }

    public String _getDeviceModel() {
        return Info.getDeviceModel();
    }

    public String _getOSVersion() {
        return Info.getOSVersion();
    }

    public void _setOrientation(int orientation) {
        LilithSDK.getInstance().setOrientation(orientation);
    }

    /**
     * Returns a JSON object string such as {"login_type_value":1,"auth_type_value":2}. It returns
     * null when there is no current user or the user has no login type.
     */
    public String _getLoginType() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null) {
            return null;
        }
        LoginType loginType = user.getLoginType();
        if (loginType == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type_value", loginType.getLoginType());
            jsonObject.put("auth_type_value", loginType.getAuthType());
        } catch (JSONException e) {
            // If a put fails, the object is still returned with whatever keys were added before
            // the failure.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns a JSON array of objects with the same two keys that _getLoginType uses, one per
     * bound type. Array order follows the set's iteration order.
     */
    public String _getBoundTypes() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo == null) {
            return null;
        }
        Set<LoginType> loginTypes = userInfo.getBoundLoginTypes();
        // Null and empty sets both give null rather than "[]", so native code must treat null as
        // "no bound types".
        if (loginTypes == null || loginTypes.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (LoginType loginType : loginTypes) {
            // Null entries are skipped, so the array can be shorter than the set.
            if (loginType != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("login_type_value", loginType.getLoginType());
                    jsonObject.put("auth_type_value", loginType.getAuthType());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray.toString();
    }

    public String _getUserId() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            // The app uid is returned as a decimal string. Without a current user the result is
            // null, not "0".
            return String.valueOf(user.getAppUid());
        } else {
            return null;
        }
    }

    public String _getToken() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            return user.getAppToken();
        } else {
            return null;
        }
    }

    public String _getPackageName() {
        Activity activity = getActivity();
        if (activity != null) {
            // Needs a live Activity to resolve the name, so without one the result is null.
            return DeviceUtils.getCbtPackageName(activity);
        }
        return null;
    }

    public String _getSystemLanguage() {
        return DeviceUtils.getSystemLanguage();
    }

    public String _getIp() {
        UserInfo uInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (uInfo != null) {
            return uInfo.getIp();
        }
        return null;
    }

    public void _getDeviceScore() {
        LilithSDK.getInstance().getDeviceSore();
    }

    public String _getOpenId() {
        UserInfo info = LilithSDK.getInstance().queryCurrentUserInfo();
        if (info != null) {
            return info.getOpen_id();
        }
        return null;
    }

    public String _getRegion() {
        UserInfo uInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (uInfo != null) {
            return uInfo.getUserRegion();
        }
        return null;
    }

    public boolean _isUserIdentified() {
        UserInfo info = LilithSDK.getInstance().queryCurrentUserInfo();
        if (info != null) {
            return info.isIdentified();
        }
        return false;
    }

    public boolean _isNewUser() {
        UserInfo info = LilithSDK.getInstance().queryCurrentUserInfo();
        if (info!= null) {
            return info.isNewReg();
        }
        return false;
    }

    public void _reportRoleInfo(int type, String zoneId, String roleId, int level, int vip,
                                   int sex, String role, String job, long power, String guild,
                                   long vcurrency, long rank) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(zoneId);
        roleInfo.setRoleName(roleId);
        roleInfo.setLevel(level);
        roleInfo.setVipLevel(vip);
        roleInfo.setServerId(sex);
        roleInfo.setServerIdForReport(role);
        roleInfo.setServerName(job);
        roleInfo.setGuidId(power);
        roleInfo.setGuidName(guild);
        roleInfo.setBalance(vcurrency);
        roleInfo.setCreateRoleTime(rank);
        LilithSDK.getInstance().reportRoleInfo(getActivity(), type, roleInfo);
    }

    public void _reportWithRevenue(String event, double amount, String currency) {
        // The event name passed to the SDK is always "Purchase". The caller's event goes into the
        // second slot, and the currency is passed before the amount.
        LilithSDK.getInstance().reportWithRevenue("Purchase", event, currency, amount);
    }

    public void _reportWithRevenueAndName(String event, String pid, double amount, String currency, String[] params) {
        LilithSDK.getInstance().reportWithRevenue(event, pid, currency, amount, params);
    }

    public void _reportToLilith(String eventName, String[] params) {
        LilithSDK.getInstance().reportToLilith(eventName, params);
    }

    /**
     * Parses tags such as "zh-CN" into a Locale. "zh-CN" gives Locale("zh", "CN"), and "en" gives
     * Locale("en").
     */
    public void _setLanguage(String lang) {
        Locale locale = null;
        if (lang != null) {
            String language = null;
            String country = null;
            // Only the first two parts are used, so "pt-BR-x" gives Locale("pt", "BR") and the
            // rest is ignored.
            String[] langs = lang.split("-");
            if (langs != null && langs.length > 0) {
                language = langs[0];
                if (langs.length > 1) {
                    country = langs[1];
                }
            }
            if (language != null) {
                if (country != null) {
                    locale = new Locale(language, country);
                } else {
                    locale = new Locale(language);
                }
            }
        }
        // A null lang leaves locale null, and then the SDK locale is not changed.
        if (locale != null) {
            LilithSDK.getInstance().setLocale(locale);
        }
    }

    public String _callFunctionForString(final String function, Map<String,String> map) {
        return LilithSDK.getInstance().callFunctionForString(function, map);
    }

    public void _wechatSendText(final String text, final int sceneType) {
        // Only the text and the scene type carry data. The other two share fields are passed as
        // null.
        LilithSDK.getInstance().wechatShareText(getActivity(), null, null, text, sceneType);
    }

    public void _wechatSendImage(String path, String name, String locale, String packageName, final int sceneType) {
        LilithSDK.getInstance().wechatSharePhoto(getActivity(), sceneType, path);
    }

    public void _wechatSendUrl(String linkUrl, String name, String locale, String packageName, final int sceneType) {
        // The title and description from the static entry arrive here as name and locale. They are
        // passed on ahead of linkUrl and sceneType.
        LilithSDK.getInstance().wechatShareUrl(getActivity(), name, locale, linkUrl, sceneType);
    }

    public void _wechatSendVideo(String videoUrl, String name, String locale, String packageName, final int sceneType) {
        LilithSDK.getInstance().wechatShareVideo(getActivity(), name, locale, videoUrl, sceneType);
    }

    public void _getGoogleAid() {
        // The id lookup runs on a new thread, not on the caller's thread. getActivity is read
        // there and may already be null.
        new Thread() {
            @Override
            public void run() {
                final String aId = Info.getGoogleAdId(getActivity());

                // The result is posted to the main looper, so callGoogleAidReceived always runs on
                // the main thread, whichever thread did the lookup.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callGoogleAidReceived(aId);
                    }
                });
            }
        }.start();

    }

    public void _querySkus(String[] productIds) {
        LilithSDK.getInstance().querySkuItemDetails(productIds, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean flag, int errId, Bundle b) {
                List<SkuItem> skuItems = null;
                // The skus list is read only when the SDK reports success and the bundle has that
                // key. Otherwise skuItems stays null and arr stays null.
                if(flag && b != null && b.containsKey("skus")){
                    skuItems = (List<SkuItem>) b.getSerializable("skus");
                }
                JSONArray arr = null;
                if(skuItems != null && !skuItems.isEmpty() ){
                    arr = new JSONArray();
                    for(SkuItem skuItem:skuItems){
                        if(skuItem != null){
                            int type = -1;
                            // Store type strings are mapped to the payType codes that _pay
                            // accepts: "inapp" gives 0, "subs" gives 1, and anything else gives
                            // -1.
                            if("inapp".equals(skuItem.getType())){
                                type = 0;
                            } else if ("subs".equals(skuItem.getType())){
                                type = 1;
                            }
                            JSONObject skuObj = new JSONObject();
                            // If a put fails, the partly filled object is still appended, so one
                            // bad field does not drop the whole item.
                            try {
                                skuObj.put("title", skuItem.getTitle());
                                skuObj.put("description", skuItem.getDescription());
                                skuObj.put("format_price", skuItem.getPrice());
                                skuObj.put("product_id", skuItem.getSku());
                                skuObj.put("item_type", type);
                                skuObj.put("currency", skuItem.getCurrency());
                                skuObj.put("price_amount_micros", skuItem.getPriceAmountMicros());
                                skuObj.put("sdk_convert_symbol", skuItem.getSdkConvertSymbol());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LLog.d("JniBridge", "skuObj-->" + skuObj.toString());
                            arr.put(skuObj);
                        }
                    }
                }
                // The missing-id list is built even when the query failed. In that case skuItems
                // is null, so every requested id is reported as not found.
                JSONArray notFound = null;
                // This array holds every requested id that the store did not return, in the order
                // given, and is null only when productIds is null or empty.
                if(productIds != null && productIds.length > 0){
                    notFound = new JSONArray();
                    for(String s:productIds){
                        boolean found = false;
                        // Each requested id is compared with each returned sku, which costs one
                        // comparison per pair. For a request of ["a","b","c"] where the store
                        // returns a and c, notFound becomes ["b"]. A repeated missing id appears
                        // once per repetition.
                        if(skuItems != null){
                            for(SkuItem skuItem:skuItems){
                                if(skuItem != null && s != null && s.equals(skuItem.getSku())){
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if(!found){
                            notFound.put(s);
                        }
                    }
                }
                // Both arguments are JSON array strings or null. A failed query with ids requested
                // sends null items plus the full list of ids.
                JniBridge.this.callQuerySkusResult(arr == null ? null : arr.toString(), notFound == null ? null : notFound.toString());
            }
        });
    }

    public void _fbLike(String url) {
        LilithSDK.getInstance().facebookLike(getActivity(), url);
    }

    public void _fbAppInvite(String previewImageUrl, String appLinkUrl) {
        // The callback reports the SDK's success flag and error id. The error message is filled
        // only on failure.
        LilithSDK.getInstance().facebookAppInvite(getActivity(), previewImageUrl, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errorId, Bundle params) {
                JniBridge.this.callFbAppInviteResult(success, errorId, success ? null : "app invite error");
            }
        });
    }

    public void _fbShareImage(String path) {
        LilithSDK.getInstance().facebookSharePhoto(getActivity(), path);
    }

    public void _fbShareAlbum() {
        LilithSDK.getInstance().facebookSharePhoto(getActivity());
    }

    public void _fbShareUrl(String title, String description, String linkUrl, String imageUrl) {
        LilithSDK.getInstance().facebookShareLink(getActivity(), title, description, linkUrl, imageUrl);
    }

    public void _fbQueryFriends() {
        LilithSDK.getInstance().facebookQueryFriends(getActivity(), new LilithSDKInterface.QueryFriendsCallback() {
            @Override
            public void onCallback(boolean status, int datastoreId, ArrayList<ThirdPartyUserInfo> friends, int currentUserId, boolean hasNext) {
                String errorMsg = null;
                JSONArray arr = null;
                // Success always produces an array, so a successful query with no friends sends
                // "[]", while a failed query sends null.
                if(status){
                    arr = new JSONArray();
                    if(friends != null && !friends.isEmpty()){
                        for(ThirdPartyUserInfo tInfo:friends){
                            if(tInfo != null){
                                JSONObject item = new JSONObject();
                                try {
                                    // Optional fields are left out when null rather than written
                                    // as JSON null. gender is written every time.
                                    if (tInfo.getOpenId() != null) {
                                        item.put("open_id", tInfo.getOpenId());
                                    }
                                    item.put("gender", tInfo.getGender());
                                    if (tInfo.getName() != null) {
                                        item.put("name", tInfo.getName());
                                    }
                                    if (tInfo.getAvatarUrl() != null) {
                                        item.put("avatar", tInfo.getAvatarUrl());
                                    }
                                    if (tInfo.getEmail() != null) {
                                        item.put("email", tInfo.getEmail());
                                    }
                                    arr.put(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    errorMsg = "query friends failed";
                }
                // Arguments are matched by position: currentUserId fills the native int slot after
                // the error message, and hasNext fills the boolean slot before the friends string.
                JniBridge.this.callFbFriendsQueried(status, datastoreId, errorMsg, currentUserId, hasNext, arr == null ? null : arr.toString());
            }
        });
    }

    public void _openVipMode(boolean flag) {
        LilithSDK.getInstance().openVipMode(flag);
    }

    public void _customerServiceConversation(String metaData, String[] tags) {
        Bundle bundle = makeCustomerServiceBundle(metaData, tags);
        LilithSDK.getInstance().showConversation(getActivity(), bundle);
    }

    public void _customerServiceFAQ(String metaData, String[] tags) {
        Bundle bundle = makeCustomerServiceBundle(metaData,tags);
        LilithSDK.getInstance().showFAQs(getActivity(), bundle);
    }

    public void _reportError(String errorTag, String errorMessage) {
        LilithSDK.getInstance().log(errorTag, errorMessage, null);
    }

    public void _openAuditMode(boolean isAudit) {
        LilithSDK.getInstance().setAudit(isAudit);
    }

    public void _startVerifyService(String signId, String verify_appId, String verify_price, String verify_orderId) {
        LilithSDK.getInstance().startVerifyService(getActivity(), signId, verify_appId, verify_price, verify_orderId);
    }

    public void _startProtocolViewV2Confirm() {
        LilithSDK.getInstance().startProtocolViewV2Confirm(getActivity());
    }

    public void _startProtocolViewV2Ok() {
        LilithSDK.getInstance().startProtocolViewV2Ok(getActivity());
    }

    public boolean _curUserIsGuest() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            return user.isGuest();
        }
        return false;
    }

    /**
     * Turns a JSON object string into a Bundle for the customer-service screens, keeping only
     * top-level values. For {"uid":"42","level":7,"score":1.5,"vip":true}, uid is stored as a
     * string, level as an int and score as a double, while vip is dropped.
     */
    private Bundle makeCustomerServiceBundle(String metaData, String[] tags) {
        Bundle bundle = new Bundle();
        JSONObject json = null;
        // A null metaData adds nothing. Unparseable metaData throws in the constructor before any
        // key is copied, so only tags can end up in the bundle.
        if (metaData != null) {
            try {
                json = new JSONObject(metaData);
                Iterator<String> iterator = json.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object valueObj = json.opt(key);
                        // Only String, Integer, Long and Double values are copied. Booleans,
                        // nested objects, arrays and JSON null are skipped without error.
                        if (valueObj instanceof String) {
                            String value = (String) valueObj;
                            bundle.putString(key, value);
                        } else if (valueObj instanceof Integer) {
                            int value = (Integer) valueObj;
                            bundle.putInt(key, value);
                        } else if (valueObj instanceof Long) {
                            long value = (Long) valueObj;
                            bundle.putLong(key, value);
                        } else if (valueObj instanceof Double) {
                            double value = (Double) valueObj;
                            bundle.putDouble(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Tags are stored as a list under "tags", after the metadata. A metadata key also named
        // "tags" is therefore replaced whenever tags is non-empty.
        if(tags != null && tags.length >0){
            bundle.putStringArrayList("tags",new ArrayList<>(Arrays.asList(tags)));
        }
        return bundle;
    }

    public void _startDiagnoseWithPage(String pageId) {
        LilithSDK.getInstance().startNetworkDiagnoseWithPage(getActivity(), pageId);
    }
    //带参数诊断
    public void _startDiagnoseWithConfig(String userId, String diagnose_id) {
        LilithSDK.getInstance().startNetworkDiagnoseWithConfig(getActivity(), userId, diagnose_id);
    }

    public String _getLaunchUrl() {
        return LilithSDK.getInstance().getLaunchUrl();
    }

    @Override
    public void onReceiveNotification(int count) {
        callCSUnreadMsg(count);
    }

    /**
     * Accepts a subclass so it can replace the bridge behaviour. It only stores the reference and
     * does not register anything, so start must still be called afterwards.
     */
    public static <T extends JniBridge> void setInstance(T t) {
        sInstance = t;
    }

    public static JniBridge getInstance() {
        return getInstance(JniBridge.class);
    }

    /**
     * The class argument only fixes the return type and is never checked. If sInstance is a
     * different subclass, the mismatch shows up as a ClassCastException where the caller uses the
     * result, and a null sInstance is returned as null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JniBridge> T getInstance(Class<T> cls) {
        return (T) sInstance;
    }
}
