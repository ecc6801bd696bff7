package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;

/**
 * The region part of the facade: it starts the region's screens. This base starts none; the
 * region's subclass overrides what its region offers.
 */
public class LilithSDKProxy {

    public IRemoteService getRemoteService() {
        return LilithSDK.getInstance().getRemoteService();
    }

    public void reportStart(Activity activity) {
    }

    public void startLogin(Activity activity) {
    }

    public void startLogin(Activity activity, LoginType loginType) {
    }

    public void bindLogin(Activity activity, LoginType loginType) {
    }

    public void startSwitchAccount(Activity activity) {
    }

    public void startIdCertification(Activity activity) {
    }

    public void startBindAccount(Activity activity) {
    }

    public void startPhoneVerify(Activity activity) {
    }

    public void startProtocolViewV2Confirm(Activity activity) {
    }

    public void startProtocolViewV2Ok(Activity activity) {
    }

    public void startPay(Activity activity, String productId, String extension) {
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension) {
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension, String currency) {
    }

    public void startPaySubscription(Activity activity, String productId, String extension) {
    }

    public void querySkuItemDetails(String[] productIds, SDKRemoteCallback callback) {
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath) {
    }

    public void wechatShareText(Activity activity, String title, String description, String text, int wechatTarget) {
    }

    public void wechatShareUrl(Activity activity, String title, String description, String url, int wechatTarget) {
    }

    public void wechatShareVideo(Activity activity, String title, String description, String url, int target) {
    }

    public void facebookLike(Activity activity, String url) {
    }

    public void facebookAppInvite(Activity activity, String previewImageUrl, SDKRemoteCallback callback) {
    }

    public void facebookSharePhoto(Activity activity) {
    }

    public void facebookSharePhoto(Activity activity, String path) {
    }

    public void facebookShareLink(Activity activity, String title, String description, String linkUrl, String imageUrl) {
    }

    public void facebookQueryFriends(Activity activity, LilithSDKInterface.QueryFriendsCallback callback) {
    }

    public void startLogin(Activity activity, int loginInterface) {
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
    }

    public void startProtocolView(Activity activity) {
    }

    public void unBind(Activity activity, LoginType type) {
    }

    public void updateAliAccountInfo(Activity activity) {
    }

    public void quit(Activity activity) {
    }

    public void initWeibo(Activity activity) {
    }

    public void setPayNotifyUrl(String url) {
    }

    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback) {
    }

    public void associatePhoneNumber(String phoneNumber, String verifyCode, SDKRemoteCallback callback) {
    }

    public void dissociateEmail(String email, SDKRemoteCallback callback) {
    }

    public void dissociatePhone(String phoneNumber, SDKRemoteCallback callback) {
    }

    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback callback) {
    }

    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback callback) {
    }

    public void onEarningNormalAlert(long earningTime, long totalEarningTime) {
    }

    public void onEarningHalfedAlert(long earningTime, long totalEarningTime) {
    }

    public void onEarningClearedAlert(long earningTime, long totalEarningTime) {
    }

    public void qqShareApp(Activity activity, String appTitle, String content, String imageUrl, String appName, int appIcon, SDKRemoteCallback remoteCallback) {
    }

    public void qqShareDefault(Activity activity, String targetUrl, String title, String summary, String imageUrl, String appName, int appIconUrl, SDKRemoteCallback remoteCallback) {
    }

    public void qqSharePhoto(Activity activity, String imageUrl, String content, int shareContentType, SDKRemoteCallback remoteCallback) {
    }

    public void qqShareQZONE(Activity activity, String title, String summary, String targetUrl, ArrayList<String> imageUrls, SDKRemoteCallback remoteCallback) {
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget) {
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, SDKRemoteCallback remoteCallback) {
    }

    public void wechatSharePhoto(Activity activity, int wechatTarget, String imagePath, SDKRemoteCallback remoteCallback) {
    }

    public void wechatShareText(Activity activity, String title, String description, String text, int wechatTarget, SDKRemoteCallback remoteCallback) {
    }

    public void wechatShareUrl(Activity activity, String title, String description, String url, int wechatTarget, SDKRemoteCallback remoteCallback) {
    }

    public void wechatShareVideo(Activity activity, String title, String description, String videoUrl, int target, SDKRemoteCallback remoteCallback) {
    }

    public void weiboShareDefault(Activity activity, String text, String shareBitmapPath, String videoPath, WBWebObject webObject, WBSuperGroupObject superGroupObject, ArrayList<String> multiImageList, SDKRemoteCallback callback) {
    }

    public void weiboShareMultiImage(Activity activity, ArrayList<String> multiImageList, SDKRemoteCallback callback) {
    }

    public void weiboSharePhoto(Activity activity, SDKRemoteCallback remoteCallback) {
    }

    public void weiboSharePhoto(Activity activity, String imagePath, SDKRemoteCallback remoteCallback) {
    }

    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject superGroupObject, SDKRemoteCallback remoteCallback) {
    }

    public void weiboShareText(Activity activity, String text, SDKRemoteCallback remoteCallback) {
    }

    public void weiboShareUrl(Activity activity, WBWebObject webObject, SDKRemoteCallback remoteCallback) {
    }

    public void weiboShareVideo(Activity activity, String videoPath, SDKRemoteCallback remoteCallback) {
    }
}
