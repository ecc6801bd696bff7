package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * SDKObserver that also hears the account switches of the UI-less screens (type 6:
 * [uid, token, loginType] or [false, loginType, code]).
 */
public abstract class UILessSDKObserver extends SDKObserver {

    @Override
    public void onUpdate(int type, Object[] args) {
        if (type != 6) {
            super.onUpdate(type, args);
        } else if (args.length > 0 && Boolean.FALSE.equals(args[0])) {
            onSwitchAccountFailed((LoginType) args[1], (Integer) args[2]);
        } else {
            onSwitchAccountFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
        }
    }

    public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int error) {
    }
}
