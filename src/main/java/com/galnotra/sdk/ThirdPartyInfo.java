package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * The third-party account behind an SDK account: its login type and the open id and access token
 * that the third party gave.
 */
public class ThirdPartyInfo implements Serializable {

    public final long appUid;
    public final LoginType loginType;
    public final String openId;
    public final String token;

    public ThirdPartyInfo(long appUid, LoginType loginType, String openId, String token) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.token = token;
    }
}
