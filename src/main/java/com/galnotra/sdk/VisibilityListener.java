package com.galnotra.sdk;

/**
 * Hears whether the game is in front: EVENT_SHOWN when it comes back, EVENT_HIDDEN when it goes
 * to the background.
 */
public abstract class VisibilityListener extends BaseCallback {
    public static final int EVENT_SHOWN = 103;
    public static final int EVENT_HIDDEN = 104;

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id == EVENT_SHOWN) {
            onShown();
        } else if (id == EVENT_HIDDEN) {
            onHidden();
        }
    }

    public abstract void onShown();

    public abstract void onHidden();
}
