/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the API of the Weibo app that a screen talks to.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {

    void registerApp(Context context, AuthInfo authInfo);

    void setLoggerEnable(boolean enable);

    boolean isWBAppInstalled();

    boolean isWBAppSupportMultipleImage();

    void authorize(WbAuthListener listener);

    void authorizeCallback(int requestCode, int resultCode, Intent data);

    void shareMessage(WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
