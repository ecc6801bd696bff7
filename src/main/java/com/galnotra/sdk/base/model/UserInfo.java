/*
 * Holds the flags the server reports for an account, plus two maps: boundInfo, keyed by login
 * type, and userExtra, which holds string pairs. setAssociatePhone and setAssociateEmail replace a
 * type's detail map with one that holds only "bound_id", and a null id removes that type. from
 * builds a copy whose maps are new objects, so changing the copy's maps does not reach the source.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the server says about an account. Bound login types map to their details, such as
 * "bound_id" for the bound phone number.
 */
public class UserInfo implements Serializable {
    public boolean newReg;
    public boolean identified;
    public boolean abusePrevented;
    public String ip;
    public String openId;
    public String userRegion;
    public int restPoint;
    /**
     * A LinkedHashMap keeps the order in which types were first put, so iterating
     * getBoundLoginTypes or getBoundInfoMap follows that order. Putting an existing key again
     * keeps its original place.
     */
    public final Map<LoginType, Map<String, String>> boundInfo = new LinkedHashMap<>();
    public final Map<String, String> userExtra = new HashMap<>();

    /**
     * A copy, so that the copy can travel to the game without sharing state with the session.
     */
    public static UserInfo from(UserInfo source) {
        UserInfo info = new UserInfo();
        if (source != null) {
            info.newReg = source.newReg;
            info.identified = source.identified;
            info.abusePrevented = source.abusePrevented;
            info.ip = source.ip;
            info.openId = source.openId;
            info.userRegion = source.userRegion;
            info.restPoint = source.restPoint;
            for (Map.Entry<LoginType, Map<String, String>> entry : source.boundInfo.entrySet()) {
                // Each inner map is copied too. Copying only the outer map would leave both
                // objects sharing the same detail maps.
                info.boundInfo.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            info.userExtra.putAll(source.userExtra);
        }
        return info;
    }

    public void putUserExtra(Bundle extra) {
        if (extra != null) {
            for (String key : extra.keySet()) {
                // Every value is stored as its String.valueOf text, so a null value becomes "null"
                // and an int 5 becomes "5". Keys that already exist are overwritten.
                userExtra.put(key, String.valueOf(extra.get(key)));
            }
        }
    }

    public boolean isNewReg() {
        return newReg;
    }

    public boolean isIdentified() {
        return identified;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public String getIp() {
        return ip;
    }

    public String getOpen_id() {
        return openId;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public int getRestPoint() {
        return restPoint;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }

    /**
     * Returns a live view of boundInfo's keys, so removing an element removes that binding.
     * getBoundInfoMap likewise returns the map itself, not a copy.
     */
    public Set<LoginType> getBoundLoginTypes() {
        return boundInfo.keySet();
    }

    public Map<LoginType, Map<String, String>> getBoundInfoMap() {
        return boundInfo;
    }

    public boolean containsLoginType(LoginType type) {
        return boundInfo.containsKey(type);
    }

    public void setAssociatePhone(String phone) {
        setBoundId(LoginType.TYPE_MOBILE_LOGIN, phone);
    }

    public void setAssociateEmail(String email) {
        setBoundId(LoginType.TYPE_LILITH_LOGIN, email);
    }

    /**
     * A null id removes the binding.
     */
    private void setBoundId(LoginType type, String id) {
        if (id == null) {
            boundInfo.remove(type);
        } else {
            // A new map each time, so any other details stored for that type are dropped rather
            // than merged.
            Map<String, String> info = new HashMap<>();
            info.put("bound_id", id);
            boundInfo.put(type, info);
        }
    }

    /**
     * Whether the account is bound to anything besides its guest login: a phone, QQ, WeChat,
     * Weibo or a Lilith account.
     */
    public boolean domesticHasBindAnyOne() {
        return containsLoginType(LoginType.TYPE_MOBILE_LOGIN) || containsLoginType(LoginType.TYPE_QQ_LOGIN)
                || containsLoginType(LoginType.TYPE_WECHAT_LOGIN) || containsLoginType(LoginType.TYPE_WEIBO_LOGIN)
                || containsLoginType(LoginType.TYPE_LILITH_LOGIN);
    }

    public Map<String, String> getLoginTypeInfo(LoginType type) {
        return boundInfo.get(type);
    }
}
