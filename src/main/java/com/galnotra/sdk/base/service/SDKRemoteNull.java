/*
 * No-op RemoteProxy that SDKRemoteService binds when the regional implementation cannot be
 * created; it ignores every intent.
 */
package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.RemoteProxy;

public class SDKRemoteNull extends RemoteProxy {

    public SDKRemoteNull(Context context) {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
