/*
 * Mutable holder for a user's uid, nickname, token and session key, plus login and expiry times.
 * Strings start empty and times start at 0, so getters return non-null values unless a setter was
 * passed null. Setters store values as given, with no checks.
 */
package com.galnotra.sdk;

/**
 * 用户session
 */
public class UserSession {
    public String uid = "";
    public String nickname = "";
    public String token = "";
    public String sessionKey = "";

    public long loginTime = 0L;
    public long expireTime = 0L;

    public long getLoginTime() {
        return loginTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionKey() {
        return sessionKey;
    }

}
