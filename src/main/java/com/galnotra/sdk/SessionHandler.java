package com.galnotra.sdk;

/**
 * Switches the session's VIP mode on or off.
 */
public class SessionHandler {
    public volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
