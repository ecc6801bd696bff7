/*
 * Reports a failed user-info lookup to the owner's callback, passing the owner's user and the
 * bundle given here.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.os.Bundle;

public class FailureRunnable implements Runnable {

    public final UserInfoCallback owner;
    public final Bundle bundle;

    public FailureRunnable(UserInfoCallback owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        owner.callback.onResult(false, owner.user, bundle);
    }

}
