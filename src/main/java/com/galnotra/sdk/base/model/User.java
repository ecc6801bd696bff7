package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * A logged-in account: the app uid and token that the server issued, how it logged in, and what
 * the server told about it in userInfo.
 */
public class User implements Serializable {
    public long appUid;
    public String appToken;
    public String name;
    public LoginType loginType = LoginType.TYPE_NONE;
    public UserInfo userInfo = new UserInfo();

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * A guest is an account that has only ever logged in quickly.
     */
    public boolean isGuest() {
        return loginType == LoginType.TYPE_QUICK_LOGIN;
    }
}
