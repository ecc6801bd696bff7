/*
 * Stand-in for the QQ Connect SDK's Tencent object (not served by any registry; the callers import
 * it under this name from this package). The QQ app is the host: login and share start its screen
 * for a result (login under request code 11101), and the screen's result Intent is its answer,
 * which handleResultData reads:
 *   "key_action"        present in every answer of the QQ app (an Intent without it is not one);
 *   "key_error_code"    a nonzero code is an error, with "key_error_msg" and "key_error_detail";
 *   "key_response"      the answer as a JSON string (login: openid, access_token, expires_in);
 *   neither             the user cancelled.
 * Without the QQ app installed, login and share answer at once with error -6.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class QQApi {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = QQ_PACKAGE + ".action.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = QQ_PACKAGE + ".action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = QQ_PACKAGE + ".action.SHARE_TO_QZONE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE_TO_QQ = 10103;
    public static final int REQUEST_SHARE_TO_QZONE = 10104;
    public static final int ERROR_NOT_INSTALLED = -6;

    /**
     * The signed-in QQ account that user-info requests are made for.
     */
    public static class QQToken {
        public final String appId;
        public String openId;
        public String accessToken;
        public String expiresIn;

        public QQToken(String appId) {
            this.appId = appId;
        }
    }

    public final Context context;
    public final QQToken token;

    public QQApi(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static QQApi createInstance(String appId, Context context) {
        return new QQApi(appId, context);
    }

    public void login(Activity activity, String scope, LifecycleListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("scope", scope);
        start(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, LifecycleListener listener) {
        Intent intent = new Intent(ACTION_SHARE_TO_QQ);
        intent.putExtras(params);
        start(activity, intent, REQUEST_SHARE_TO_QQ, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, LifecycleListener listener) {
        Intent intent = new Intent(ACTION_SHARE_TO_QZONE);
        intent.putExtras(params);
        start(activity, intent, REQUEST_SHARE_TO_QZONE, listener);
    }

    private void start(Activity activity, Intent intent, int requestCode, LifecycleListener listener) {
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", token.appId);
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new ConfigEntry(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            }
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the QQ app's answer to the listener; false when the Intent is not such an answer.
     */
    public static boolean handleResultData(Intent data, LifecycleListener listener) {
        if (data == null || !data.hasExtra("key_action")) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new ConfigEntry(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new ConfigEntry(-4, "answer is not JSON", response));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public String getOpenId() {
        return token.openId;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public QQToken getQQToken() {
        return token;
    }
}
