/*
 * Bound service that hands clients a RemoteProxy chosen at bind time. onBind picks the abroad or
 * domestic implementation by the "lilith_sdk_is_foreign" config flag and builds it reflectively
 * through its Context constructor. It passes the bind intent to that proxy and returns the proxy
 * as the binder, or falls back to SDKRemoteNull on any exception. onUnbind forwards the unbind
 * intent to the same proxy.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.RemoteProxy;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {

    public static final String TAG = "SDKRemoteService";
    /**
     * Replaced on each onBind and read by onUnbind; null until the first bind.
     */
    public RemoteProxy remoteService;

    @Override
    public IBinder onBind(Intent intent) {
        String clazz = null;
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) {
            clazz = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
        } else {
            clazz = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        }
        if (!TextUtils.isEmpty(clazz)) {
            try {
                // A missing class, a missing Context constructor, a failed construction or an
                // exception from handleIntent all land in the catch below.
                Constructor<?> constructor = Class.forName(clazz).getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                remoteService = (RemoteProxy) constructor.newInstance(this);
                remoteService.handleIntent(intent);
                return remoteService;
            } catch (Exception e) {
                LLog.w(TAG, "onBind:",e);
                remoteService = new SDKRemoteNull(this);
                remoteService.handleIntent(intent);
                return remoteService;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (remoteService != null) {
            remoteService.onIntentReceived(intent);
        }
        return super.onUnbind(intent);
    }

}
