package com.galnotra.sdk;

import android.os.Bundle;

/**
 * A result callback of the game's process that can cross to the SDK process.
 */
public abstract class SDKRemoteCallback extends HttpResultCallback.Stub {

    @Override
    public void onResult(boolean success, int code, Bundle data) {
        onCallback(success, code, data);
    }

    public abstract void onCallback(boolean success, int code, Bundle data);
}
