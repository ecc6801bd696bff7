/*
 * Forwards every broadcast it receives, whatever its action, to
 * DaikeBackgroundService.connectivityChanged without reading the intent.
 */
package com.teldevo.support.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldevo.support.service.DaikeBackgroundService;

/**
 * Tells the desk's service that the connectivity changed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaikeBackgroundService.connectivityChanged();
    }
}
