package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A result callback of the game's process that can cross to the SDK process.
 */
public abstract class SDKRemoteCallback extends HttpResultCallback.Stub {

    @Override
    public void onResult(boolean success, int code, Bundle data) throws RemoteException {
        onCallback(success, code, data);
    }

    public abstract void onCallback(boolean success, int code, Bundle data);
}
