/*
 * Handles the HTTP reply to the user-info request started by
 * WeChatLoginStrategy.executeAfterLogin. A reply is accepted only if its JSON openid equals the
 * one sent and its nickname is non-empty; that nickname becomes the user's name and
 * SuccessRunnable is posted to the main looper. Every other outcome posts FailureRunnable there,
 * so the result callback always runs on the main thread.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class UserInfoCallback implements HttpClient.ResponseCallback {

    public final Bundle bundle;
    public final Map params;
    public final WeChatLoginStrategy strategy;
    public final User user;
    public final BaseLoginStrategy.UserResultCallback callback;

    public UserInfoCallback(WeChatLoginStrategy strategy, Bundle bundle, Map params, User user, BaseLoginStrategy.UserResultCallback callback) {
        this.strategy = strategy;
        this.bundle = bundle;
        this.params = params;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onFailure(int code, Exception e, Bundle extra) {
        new Handler(Looper.getMainLooper()).post(new FailureRunnable(this, extra));
    }

    @Override
    public void onSuccess(int code, String data, Bundle extra) {
        if (TextUtils.isEmpty(data)) {
            // This failure carries this object's own bundle, the one holding ThirdPartyInfo,
            // rather than an extra from the HTTP client.
            onFailure(-1, (Exception) null, bundle);
            return;
        }
        String name = null;
        try {
            JSONObject result = new JSONObject(data);
            // A missing openid param or field, or malformed JSON, throws and is caught below,
            // leaving name null.
            if (((String) params.get("openid")).equals(result.getString("openid"))) {
                name = result.getString("nickname");
            }
        } catch (Exception ex) {
            LLog.w(WeChatLoginStrategy.LOG_TAG, "requestListener.onSuccess:", ex);
        }
        if (TextUtils.isEmpty(name)) {
            // On failure the user still gets the default WeChat display name, if an activity is
            // available to load the string.
            Activity activity = strategy.getActivity();
            if (activity != null) {
                user.setName(activity.getString(R.string.lilith_sdk_domestic_name_wechat_login_default));
            }
            onFailure(-1, (Exception) null, bundle);
        } else {
            user.setName(name);
            new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this));
        }
    }

}
