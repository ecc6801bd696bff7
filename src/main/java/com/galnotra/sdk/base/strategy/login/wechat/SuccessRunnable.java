/*
 * Reports a successful user-info lookup to the owner's callback with the owner's user and bundle.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

public class SuccessRunnable implements Runnable {

    public final UserInfoCallback owner;

    public SuccessRunnable(UserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onResult(true, owner.user, owner.bundle);
    }

}
