package com.galnotra.sdk;

import android.view.KeyEvent;

/**
 * Sees the key events that the game forwards; it consumes none of them.
 */
public class EventRecorder extends LifecycleAdapter {

    public boolean handleKeyEvent(int source, KeyEvent event, int eventType) {
        return false;
    }
}
