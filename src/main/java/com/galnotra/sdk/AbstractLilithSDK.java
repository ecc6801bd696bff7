/*
 * Base of the SDK facade that a game calls, and attachApplication must run before the rest. It
 * stores the application that getContext and isDebugMode read. It also tries to swap the default
 * proxy for one built by reflection. Nearly all login, binding, payment and sharing calls pass
 * their arguments unchanged to whichever proxy is in place at call time. Key-up events skip the
 * proxy and go through the remote service. Current-user queries, event reports, Google achievement
 * calls, diagnostics and orientation are left abstract for subclasses.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The facade's base: it holds the application and hands the screen-starting calls to the
 * region's LilithSDKProxy, which attachApplication loads by name.
 */
public abstract class AbstractLilithSDK {
    /**
     * Fully qualified name given to Class.forName. The class must be a LilithSDKProxy subclass
     * with an accessible no-argument constructor, or attachApplication keeps the proxy it already
     * had.
     */
    public static final String PROXY_CLASS = "com.galnotra.sdk.domestic.LilithSDKDomesticProxy";

    /**
     * Set by attachApplication and cleared by detachApplication. getApplication and getContext
     * return it as is, so both give null before attach and after detach.
     */
    public Application application;

    /**
     * Default instance in use until attachApplication replaces it. Calls made before attach, or
     * after a failed load, reach this base proxy.
     */
    public LilithSDKProxy proxy = new LilithSDKProxy();

    public Locale locale;

    /**
     * The application is stored before the proxy is loaded, so it is kept even when the load
     * fails.
     */
    public void attachApplication(Application app) {
        this.application = app;
        try {
            // Each attach builds a new proxy instance, so attaching again replaces the earlier
            // instance rather than reusing it.
            proxy = (LilithSDKProxy) Class.forName(PROXY_CLASS).newInstance();
        } catch (Exception e) {
            // A missing class, a failing constructor or a wrong type (ClassCastException) all land
            // here. They are only printed, and the previous proxy stays.
            e.printStackTrace();
        }
    }

    public void detachApplication() {
        // Only the application is cleared; the proxy loaded at attach stays in place and keeps
        // receiving forwarded calls.
        this.application = null;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The Application itself serves as the Context, so callers get an application-wide context
     * rather than one tied to a screen.
     */
    public Context getContext() {
        return application;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void reportOnCreate(Activity activity) {
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Of the lifecycle reports in this class, only start reaches the proxy. Create, new intent,
     * stop, pause and resume have empty bodies here.
     */
    public void reportStart(Activity activity) {
        proxy.reportStart(activity);
    }

    public void reportStop(Activity activity) {
    }

    public void reportPause(Activity activity) {
    }

    public void reportResume(Activity activity) {
    }

    /**
     * Hands the key event to the SDK process, which may consume it.
     */
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        // The service comes from the subclass. When it is null, or the event is null, the key is
        // not delivered and the caller is told nothing.
        IRemoteService service = getRemoteService();
        if (service != null && event != null) {
            // The binder call takes only a key code and a Bundle, so the KeyEvent travels inside
            // the Bundle as a Parcelable under "key_event".
            Bundle args = new Bundle();
            args.putParcelable("key_event", event);
            try {
                service.dispatchKeyEvent(keyCode, args);
            } catch (RemoteException e) {
                // A failed binder call is printed and dropped; the method returns normally either
                // way.
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other proxy calls below, this passes its arguments unchanged to the proxy current
     * at call time, so it depends on attachApplication having loaded the right class.
     */
    public void startLogin(Activity activity) {
        proxy.startLogin(activity);
    }

    /**
     * Takes a LoginType, unlike the overload further down that takes an int login interface code;
     * each reaches its own proxy overload.
     */
    public void startLogin(Activity activity, LoginType loginType) {
        proxy.startLogin(activity, loginType);
    }

    public void bindLogin(Activity activity, LoginType loginType) {
        proxy.bindLogin(activity, loginType);
    }

    public void startSwitchAccount(Activity activity) {
        proxy.startSwitchAccount(activity);
    }

    public void startIdCertification(Activity activity) {
        proxy.startIdCertification(activity);
    }

    public void startBindAccount(Activity activity) {
        proxy.startBindAccount(activity);
    }

    public void startPhoneVerify(Activity activity) {
        proxy.startPhoneVerify(activity);
    }

    public void startProtocolViewV2Confirm(Activity activity) {
        proxy.startProtocolViewV2Confirm(activity);
    }

    public void startProtocolViewV2Ok(Activity activity) {
        proxy.startProtocolViewV2Ok(activity);
    }

    public void initWeibo(Activity activity) {
        proxy.initWeibo(activity);
    }

    /**
     * The shareContentType int and the callback go to the proxy as given, with no checks here.
     */
    public void qqSharePhoto(Activity activity, String imageUrl, String content, int shareContentType, SDKRemoteCallback remoteCallback) {
        proxy.qqSharePhoto(activity, imageUrl, content, shareContentType, remoteCallback);
    }

    public void weiboSharePhoto(Activity activity, String imagePath, SDKRemoteCallback remoteCallback) {
        proxy.weiboSharePhoto(activity, imagePath, remoteCallback);
    }

    /**
     * The game's own debug switch, "lilith_sdk_is_debug" of its SDK configuration.
     */
    public boolean isDebugMode() {
        // getContext is null before attachApplication and after detachApplication, and that null
        // is passed straight to AppUtils.
        return AppUtils.getConfigValue(getContext(), "lilith_sdk_is_debug", false);
    }

    /**
     * First of three pay overloads: product id and extension only. The others add amount and
     * product name, then a currency. None fills in defaults here.
     */
    public void startPay(Activity activity, String productId, String extension) {
        proxy.startPay(activity, productId, extension);
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension) {
        proxy.startPay(activity, amount, productId, productName, extension);
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension, String currency) {
        proxy.startPay(activity, amount, productId, productName, extension, currency);
    }

    public void startPaySubscription(Activity activity, String productId, String extension) {
        proxy.startPaySubscription(activity, productId, extension);
    }

    /**
     * The productIds array itself is handed on; it is not copied here.
     */
    public void querySkuItemDetails(String[] productIds, SDKRemoteCallback callback) {
        proxy.querySkuItemDetails(productIds, callback);
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath) {
        proxy.wechatSharePhoto(activity, wechatTarget, imagePath);
    }

    public void wechatShareText(Activity activity, String title, String description, String text, int wechatTarget) {
        proxy.wechatShareText(activity, title, description, text, wechatTarget);
    }

    public void wechatShareUrl(Activity activity, String title, String description, String url, int wechatTarget) {
        proxy.wechatShareUrl(activity, title, description, url, wechatTarget);
    }

    public void wechatShareVideo(Activity activity, String title, String description, String url, int target) {
        proxy.wechatShareVideo(activity, title, description, url, target);
    }

    public void facebookLike(Activity activity, String url) {
        proxy.facebookLike(activity, url);
    }

    public void facebookAppInvite(Activity activity, String previewImageUrl, SDKRemoteCallback callback) {
        proxy.facebookAppInvite(activity, previewImageUrl, callback);
    }

    public void facebookSharePhoto(Activity activity) {
        proxy.facebookSharePhoto(activity);
    }

    public void facebookSharePhoto(Activity activity, String path) {
        proxy.facebookSharePhoto(activity, path);
    }

    public void facebookShareLink(Activity activity, String title, String description, String linkUrl, String imageUrl) {
        proxy.facebookShareLink(activity, title, description, linkUrl, imageUrl);
    }

    public void facebookQueryFriends(Activity activity, LilithSDKInterface.QueryFriendsCallback callback) {
        proxy.facebookQueryFriends(activity, callback);
    }

    /**
     * Int variant of startLogin; the value is passed as given, not mapped to a LoginType here.
     */
    public void startLogin(Activity activity, int loginInterface) {
        proxy.startLogin(activity, loginInterface);
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
        proxy.startSwitchAccount(activity, loginType);
    }

    public void startProtocolView(Activity activity) {
        proxy.startProtocolView(activity);
    }

    public void unBind(Activity activity, LoginType type) {
        proxy.unBind(activity, type);
    }

    public void updateAliAccountInfo(Activity activity) {
        proxy.updateAliAccountInfo(activity);
    }

    public void quit(Activity activity) {
        proxy.quit(activity);
    }

    public void setPayNotifyUrl(String url) {
        proxy.setPayNotifyUrl(url);
    }

    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback) {
        proxy.associateEmail(email, verifyCode, callback);
    }

    public void associatePhoneNumber(String phoneNumber, String verifyCode, SDKRemoteCallback callback) {
        proxy.associatePhoneNumber(phoneNumber, verifyCode, callback);
    }

    public void dissociateEmail(String email, SDKRemoteCallback callback) {
        proxy.dissociateEmail(email, callback);
    }

    public void dissociatePhone(String phoneNumber, SDKRemoteCallback callback) {
        proxy.dissociatePhone(phoneNumber, callback);
    }

    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback callback) {
        proxy.sendAssociateEmailVerifyCode(email, callback);
    }

    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback callback) {
        proxy.sendAssociatePhoneNumberVerifyCode(phoneNumber, callback);
    }

    /**
     * The appIcon argument is an int here, not a URL string, and is forwarded as such.
     */
    public void qqShareApp(Activity activity, String appTitle, String content, String imageUrl, String appName, int appIcon, SDKRemoteCallback remoteCallback) {
        proxy.qqShareApp(activity, appTitle, content, imageUrl, appName, appIcon, remoteCallback);
    }

    public void qqShareDefault(Activity activity, String targetUrl, String title, String summary, String imageUrl, String appName, int appIconUrl, SDKRemoteCallback remoteCallback) {
        proxy.qqShareDefault(activity, targetUrl, title, summary, imageUrl, appName, appIconUrl, remoteCallback);
    }

    public void qqShareQZONE(Activity activity, String title, String summary, String targetUrl, ArrayList<String> imageUrls, SDKRemoteCallback remoteCallback) {
        proxy.qqShareQZONE(activity, title, summary, targetUrl, imageUrls, remoteCallback);
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, SDKRemoteCallback remoteCallback) {
        proxy.wechatSharePhoto(activity, wechatTarget, remoteCallback);
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath, SDKRemoteCallback remoteCallback) {
        proxy.wechatSharePhoto(activity, wechatTarget, imagePath, remoteCallback);
    }

    public void wechatShareText(Activity activity, String title, String description, String text, int wechatTarget, SDKRemoteCallback remoteCallback) {
        proxy.wechatShareText(activity, title, description, text, wechatTarget, remoteCallback);
    }

    public void wechatShareUrl(Activity activity, String title, String description, String url, int wechatTarget, SDKRemoteCallback remoteCallback) {
        proxy.wechatShareUrl(activity, title, description, url, wechatTarget, remoteCallback);
    }

    public void wechatShareVideo(Activity activity, String title, String description, String videoUrl, int target, SDKRemoteCallback remoteCallback) {
        proxy.wechatShareVideo(activity, title, description, videoUrl, target, remoteCallback);
    }

    /**
     * Single entry point carrying every Weibo content kind at once. The narrower weiboShare
     * methods below each forward only one kind.
     */
    public void weiboShareDefault(Activity activity, String text, String shareBitmapPath, String videoPath, WBWebObject webObject, WBSuperGroupObject superGroupObject, ArrayList<String> multiImageList, SDKRemoteCallback callback) {
        proxy.weiboShareDefault(activity, text, shareBitmapPath, videoPath, webObject, superGroupObject, multiImageList, callback);
    }

    public void weiboShareMultiImage(Activity activity, ArrayList<String> multiImageList, SDKRemoteCallback callback) {
        proxy.weiboShareMultiImage(activity, multiImageList, callback);
    }

    public void weiboSharePhoto(Activity activity, SDKRemoteCallback remoteCallback) {
        proxy.weiboSharePhoto(activity, remoteCallback);
    }

    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject superGroupObject, SDKRemoteCallback remoteCallback) {
        proxy.weiboShareSuperGroup(activity, superGroupObject, remoteCallback);
    }

    public void weiboShareText(Activity activity, String text, SDKRemoteCallback remoteCallback) {
        proxy.weiboShareText(activity, text, remoteCallback);
    }

    public void weiboShareUrl(Activity activity, WBWebObject webObject, SDKRemoteCallback remoteCallback) {
        proxy.weiboShareUrl(activity, webObject, remoteCallback);
    }

    public void weiboShareVideo(Activity activity, String videoPath, SDKRemoteCallback remoteCallback) {
        proxy.weiboShareVideo(activity, videoPath, remoteCallback);
    }

    /**
     * May return null; reportKeyUpEvent checks for that before any binder call.
     */
    public abstract IRemoteService getRemoteService();

    public abstract boolean clearAutoLogin();

    public abstract void generateQRCode(int width, int height);

    public abstract String getAppId(Context context);

    public abstract void googleAchievements(String achievementID);

    public abstract void googleAchievementsIncrement(String achievementID, int numSteps);

    public abstract void googleLeaderBoard(String leaderBoardID, int score);

    public abstract void googleSignIn(Activity activity);

    public abstract void googleSignOut(SignOutOptions signOutOptions);

    public abstract boolean isCurrentUserNewReg();

    public abstract boolean joinQQGroup(String key);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void openVipMode(boolean state);

    public abstract User queryCurrentUser();

    public abstract UserInfo queryCurrentUserInfo();

    public abstract void setOrientation(int orientation);

    public abstract void showGoogleAchievements();

    public abstract void showGoogleLeaderBoard(String leaderBoardID);

    public abstract void startGeeTestVarify(String url);

    public abstract void startNetworkDiagnoseWithConfig(Activity activity, String url, String tag);

    public abstract void startNetworkDiagnoseWithPage(Activity activity, String url);

    public abstract void startVerifyService(Activity activity, String verifyService, String action, String notifyUrl, String context);

    public abstract void setAudit(boolean isAudit);

    public abstract void setCustomerOrientation(int orientation);

    public abstract void setIsGoogleAutoSignIn(boolean isAutoSignIn);

    /**
     * The report overloads differ only by a leading int type; the boolean result comes from the
     * subclass.
     */
    public abstract boolean report(String token, String name, String... args);

    public abstract boolean report(int type, String token, String name, String... args);

    public abstract boolean reportToLilith(String name, String... args);

    public abstract boolean reportToLilithImmediate(String name, String... args);

    /**
     * Revenue variants add a currency and a double amount ahead of the event name and extra args.
     */
    public abstract boolean reportWithRevenue(String token, String currency, String name, double revenue, String... args);

    public abstract boolean reportWithRevenue(int type, String token, String currency, String name, double revenue, String... args);

    /**
     * The one-argument reportOnCreate above has an empty body and does not call this overload.
     * This variant runs only when a caller picks it directly.
     */
    public abstract void reportOnCreate(Activity activity, boolean skipPermissionCheck);

    public abstract void reportRoleInfo(Activity activity, int status, RoleInfo roleInfo);
}
