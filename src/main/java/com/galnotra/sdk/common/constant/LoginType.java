/*
 * Enumerates account login kinds, each identified by a (loginType, authType) pair, and parseValue
 * turns such a pair back into a constant. authType is -1 everywhere except under loginType 1,
 * where 0 and 1 pick sub-kinds of platform login.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 账号登录的类型
 */
public enum LoginType implements Serializable {

    /**
     * The pair (-1, -1) marks no login, so parseValue(-1, -1) returns this constant rather than
     * null.
     */
    TYPE_NONE(-1, -1), // 默认

    TYPE_QUICK_LOGIN(0, -1), // 快速匿名登录
    TYPE_COMMON_PLATFORM_LOGIN(1, -1), // 公共的平台登录
    TYPE_LILITH_LOGIN(1, 0), // Lilith 账号登录
    TYPE_MOBILE_LOGIN(1, 1), // 手机号登录

    TYPE_FACEBOOK_LOGIN(2, -1), //FACEBOOK 登录
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, -1), // Google+或Google Games 登录
    TYPE_WECHAT_LOGIN(5, -1), //微信登录
    TYPE_WEIBO_LOGIN(13, -1),//微博登录
    TYPE_QQ_LOGIN(6, -1),//QQ登录

    TYPE_AUTO_LOGIN(7, -1), // 自动登录

    TYPE_VK_LOGIN(8, -1), // VK登录

    TYPE_GOOGLE_LOGIN(9, -1), // Google 登录

    TYPE_LINE_LOGIN(10, -1), // line 登录

    TYPE_TWITTER_LOGIN(11, -1); // twitter 登录

    public int loginType;
    public int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    /**
     * Scans the constants in declaration order and returns the one whose two numbers both match,
     * or null when none does. Every pair is distinct, so (1, 1) yields TYPE_MOBILE_LOGIN and (1,
     * 2) yields null.
     */
    public static LoginType parseValue(int loginType, int authType) {

        LoginType[] array = LoginType.values();

        if (array == null) {
            return null;
        } else {
            for (LoginType type : array) {
                if (type.getLoginType() == loginType && type.getAuthType() == authType) {
                    return type;
                }
            }
            return null;
        }
    }


    public int getAuthType() {
        return authType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * True for the three constants with loginType 1, whatever their authType.
     */
    public boolean isPlatformLogin() {
        return loginType == 1;
    }
}
