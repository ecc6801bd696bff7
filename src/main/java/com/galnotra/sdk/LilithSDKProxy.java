package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.ArrayList;

/**
 * The region part of the facade: it starts the region's screens. This base starts none; the
 * region's subclass overrides what its region offers. A call that the game waits on an answer to
 * and that the region does not offer (the store's pay by product id, its item details, Facebook)
 * is answered here with a failure, on the channel the game hears.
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
        notifyPayFailed(productId);
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension) {
    }

    public void startPay(Activity activity, int amount, String productId, String productName, String extension, String currency) {
    }

    public void startPaySubscription(Activity activity, String productId, String extension) {
        notifyPayFailed(productId);
    }

    public void querySkuItemDetails(String[] productIds, SDKRemoteCallback callback) {
        notifyUnavailable(callback);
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
        notifyUnavailable(callback);
    }

    public void facebookSharePhoto(Activity activity) {
    }

    public void facebookSharePhoto(Activity activity, String path) {
    }

    public void facebookShareLink(Activity activity, String title, String description, String linkUrl, String imageUrl) {
    }

    public void facebookQueryFriends(Activity activity, LilithSDKInterface.QueryFriendsCallback callback) {
        if (callback != null) {
            callback.onCallback(false, 0, null, 0, false);
        }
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

    /**
     * The failed pay broadcast, as the pre-pay screen sends it when no pay starts: the game hears
     * it as a failed pay.
     */
    private void notifyPayFailed(String productId) {
        Context context = LilithSDK.getInstance().getContext();
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(context));
        intent.putExtra("type", 5);
        intent.putExtra("success", false);
        intent.putExtra("price", 0);
        intent.putExtra("item_id", productId);
        intent.putExtra("pay_type", PayType.TYPE_NONE);
        context.sendBroadcast(intent);
    }

    private void notifyUnavailable(SDKRemoteCallback callback) {
        if (callback != null) {
            Bundle result = new Bundle();
            result.putString("errMsg", "Not supported");
            callback.onCallback(false, -1, result);
        }
    }
}
