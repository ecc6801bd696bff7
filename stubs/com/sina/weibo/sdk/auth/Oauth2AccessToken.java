/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the token of a granted sign-in, read from the Weibo app's answer (uid, access_token, refresh_token, expires_in, screen_name).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    public String uid;
    public String accessToken;
    public String refreshToken;
    public long expiresTime;
    public String screenName;

    /**
     * The token in the answer, or null when it holds no uid or access token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("uid"))
                || TextUtils.isEmpty(bundle.getString("access_token"))) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.uid = bundle.getString("uid");
        token.accessToken = bundle.getString("access_token");
        token.refreshToken = bundle.getString("refresh_token");
        token.screenName = bundle.getString("screen_name");
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                token.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                token.expiresTime = 0L;
            }
        }
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getScreenName() {
        return screenName;
    }
}
