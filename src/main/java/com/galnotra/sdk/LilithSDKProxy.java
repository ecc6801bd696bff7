package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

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
}
