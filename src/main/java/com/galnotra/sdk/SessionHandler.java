package com.galnotra.sdk;

/**
 * The VIP state of the session: whether the VIP entry shows, its text, the gifts waiting (the
 * red point), and whether the game switched VIP mode on.
 */
public class SessionHandler {
    public volatile boolean vip;
    public volatile int giftCount;
    public volatile String notifyText;
    // VIP mode is on until the game switches it off (openVipMode)
    public volatile boolean enabled = true;

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return vip && enabled;
    }

    public String getText() {
        return notifyText;
    }

    public int getRedPointCount() {
        return giftCount;
    }
}
