package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

/**
 * The saved record of an account: its user, its login state and extra info, and the Lilith id and
 * SDK token that the server gave it.
 */
public class AccountInfo {
    public final User user;
    public int loginState;
    public String extraInfo;
    public long lilithId;
    public String sdkToken;

    public AccountInfo(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public long getUid() {
        return user.getAppUid();
    }

    public String getAccessToken() {
        return user.getAppToken();
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getLilithId() {
        return lilithId;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
