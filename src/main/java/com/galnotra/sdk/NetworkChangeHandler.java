/*
 * Turns the generic onUpdate callback into a typed network-change call, forwarding only code 101
 * with at least two arguments, which are cast to the old and new NetworkInfo.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;

public abstract class NetworkChangeHandler extends BaseCallback {

    @Override
    public final void onUpdate(int what, Object[] objects) {
        if (what == 101) {
            if (objects != null && objects.length >= 2) {
                this.onNetworkChanged((NetworkInfo) objects[0], (NetworkInfo) objects[1]);
            }
        }
    }

    public abstract void onNetworkChanged(NetworkInfo oldNetwork, NetworkInfo newNetwork);

}
