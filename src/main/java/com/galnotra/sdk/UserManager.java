package com.galnotra.sdk;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager 0: the session of the logged-in user in the SDK process, with its saved account record,
 * its VIP state, the role the game reported, and the values that other parts keep for the
 * session, such as "notify_url".
 */
public class UserManager extends BaseModule {
    public volatile User currentUser;
    public volatile AccountInfo accountInfo;
    public volatile RoleInfo roleInfo;
    public final SessionHandler vipInfo = new SessionHandler();
    public final Map<String, String> values = new ConcurrentHashMap<>();

    public User getCurrentUser() {
        return currentUser;
    }

    public void setUser(User user) {
        this.currentUser = user;
    }

    /**
     * A saved account of this device by its uid, or null.
     */
    public User getUser(long appUid) {
        return ((AccountDbHelper) SdkContext.getInstance().getDbHelper(0)).getUser(appUid);
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public SessionHandler getVipInfo() {
        return vipInfo;
    }

    public void updateVipInfo(SessionHandler info) {
        vipInfo.setVip(info.isVisible());
        vipInfo.setGiftCount(info.getRedPointCount());
        vipInfo.setNotifyText(info.getText());
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
