package com.galnotra.sdk;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager 0: the session of the logged-in user in the SDK process, with the role the game
 * reported and the values that other parts keep for the session, such as "notify_url".
 */
public class UserManager extends BaseModule {
    public volatile User currentUser;
    public volatile RoleInfo roleInfo;
    public SessionHandler sessionHandler;
    public final Map<String, String> values = new ConcurrentHashMap<>();

    public User getCurrentUser() {
        return currentUser;
    }

    public void setUser(User user) {
        this.currentUser = user;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    /**
     * A null value removes the key.
     */
    public void putValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getString(String key) {
        return values.get(key);
    }
}
