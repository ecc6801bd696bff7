/*
 * A third-party user's open id, gender code, name, avatar URL and email, kept as public fields
 * with getters only. It is Serializable so it can be passed in Intents or Bundles.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * A friend or user as a third-party platform describes it.
 */
public class ThirdPartyUserInfo implements Serializable {
    public String openId;
    public int gender;
    public String name;
    public String avatarUrl;
    public String email;

    public String getOpenId() {
        return openId;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }
}
