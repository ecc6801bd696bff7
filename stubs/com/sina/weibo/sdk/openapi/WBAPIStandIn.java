/*
 * Stand-in for the Weibo SDK's API object (com.sina.weibo.sdk, not served by any registry). The
 * Weibo app is the host: sign-in and share start its screen for a result from the activity the API
 * was made for, and the screen's result is its answer.
 *   Sign-in (ACTION_AUTHORIZE, request code 32973, read by authorizeCallback): extras uid,
 *   access_token, refresh_token, expires_in, screen_name; or error_code (with error_message,
 *   error_detail); a result without either is a cancel.
 *   Share (ACTION_SHARE, request code 10001, read by doResultIntent): extra _weibo_resp_errcode
 *   0 done, 1 cancelled, 2 failed (with _weibo_resp_errstr); no Intent at all is a cancel.
 * Without the Weibo app installed, sign-in answers at once with an error and share is not started.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;

class WBAPIStandIn implements IWBAPI {
    static final String TAG = "WBAPI";
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_AUTHORIZE = WEIBO_PACKAGE + ".action.AUTHORIZE";
    static final String ACTION_SHARE = WEIBO_PACKAGE + ".action.SHARE";
    static final int REQUEST_AUTHORIZE = 32973;
    static final int REQUEST_SHARE = 10001;

    final Context context;
    AuthInfo authInfo;
    boolean loggerEnabled;
    WbAuthListener pendingAuth;
    boolean sharePending;

    WBAPIStandIn(Context context) {
        this.context = context;
    }

    @Override
    public void registerApp(Context context, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }

    @Override
    public boolean isWBAppInstalled() {
        return context != null && new Intent(ACTION_AUTHORIZE).setPackage(WEIBO_PACKAGE)
                .resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public boolean isWBAppSupportMultipleImage() {
        return isWBAppInstalled();
    }

    @Override
    public void authorize(WbAuthListener listener) {
        if (!(context instanceof Activity) || !isWBAppInstalled()) {
            if (listener != null) {
                listener.onError(new UiError(-1, "Weibo is not installed", null));
            }
            return;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(WEIBO_PACKAGE);
        if (authInfo != null) {
            intent.putExtra("appKey", authInfo.getAppKey());
            intent.putExtra("redirectUri", authInfo.getRedirectUrl());
            intent.putExtra("scope", authInfo.getScope());
            intent.putExtra("packagename", authInfo.packageName);
        }
        pendingAuth = listener;
        log("authorize");
        ((Activity) context).startActivityForResult(intent, REQUEST_AUTHORIZE);
    }

    @Override
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || pendingAuth == null) {
            return;
        }
        WbAuthListener listener = pendingAuth;
        pendingAuth = null;
        if (data != null && data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_message"), data.getStringExtra("error_detail")));
            return;
        }
        Oauth2AccessToken token = data == null ? null : Oauth2AccessToken.parseAccessToken(data.getExtras());
        if (token == null) {
            listener.onCancel();
        } else {
            listener.onComplete(token);
        }
    }

    @Override
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(context instanceof Activity) || message == null || !isWBAppInstalled()) {
            log("share not started: no Weibo app");
            return;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
        if (authInfo != null) {
            intent.putExtra("appKey", authInfo.getAppKey());
        }
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
        }
        if (message.mediaObject != null) {
            intent.putExtra("webpage_title", message.mediaObject.title);
            intent.putExtra("webpage_description", message.mediaObject.description);
            intent.putExtra("webpage_url", message.mediaObject.actionUrl);
            intent.putExtra("webpage_thumb", message.mediaObject.thumbData);
        }
        if (message.imageObject != null) {
            intent.putExtra("image_data", message.imageObject.imageData);
        }
        if (message.videoSourceObject != null) {
            intent.putExtra("video_uri", message.videoSourceObject.videoPath);
        }
        if (message.multiImageObject != null && message.multiImageObject.imageList != null) {
            intent.putParcelableArrayListExtra("image_uris", new ArrayList<>(message.multiImageObject.imageList));
        }
        if (message.superGroupObject != null) {
            intent.putExtra("super_group", message.superGroupObject.sgName);
            intent.putExtra("super_group_section", message.superGroupObject.secName);
            intent.putExtra("super_group_ext", message.superGroupObject.sgExtParam);
        }
        sharePending = true;
        log("share");
        ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (!sharePending) {
            return;
        }
        if (data != null && !data.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        sharePending = false;
        if (callback == null) {
            return;
        }
        int code = data == null ? 1 : data.getIntExtra("_weibo_resp_errcode", 2);
        switch (code) {
            case 0:
                callback.onComplete();
                break;
            case 1:
                callback.onCancel();
                break;
            default:
                callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), null));
                break;
        }
    }

    private void log(String message) {
        if (loggerEnabled) {
            Log.d(TAG, message);
        }
    }
}
