package com.galnotra.sdk;

/**
 * Hears whether the game is in front: the game's lifecycle event (RemoteProxy) brings
 * STATE_SHOWN when it resumes, STATE_HIDDEN when it pauses.
 */
public abstract class VisibilityListener extends BaseCallback {
    public static final int EVENT_LIFECYCLE = 102;
    public static final int STATE_SHOWN = 6;
    public static final int STATE_HIDDEN = 2;

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id == EVENT_LIFECYCLE && args[0].equals(STATE_SHOWN)) {
            onShown();
        } else if (id == EVENT_LIFECYCLE && args[0].equals(STATE_HIDDEN)) {
            onHidden();
        }
    }

    public abstract void onShown();

    public abstract void onHidden();
}
