/*
 * Forwards account switch results from the UI-less domestic SDK to the native side. `_start`
 * registers `mObserver` on the `LilithUILessDomestic` instance. `_switchOrBind` asks that instance
 * to switch or link the account for the current activity. The observer reports each outcome
 * through `callSwitchFinished`, so `_start` must have run before a switch for its result to be
 * heard.
 */
package com.galnotra.sdk.special.uiless.domestic.jni;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

public class UILessDomesticJniBridge extends JniBridge {

    public final UILessSDKObserver mObserver = new UILessSDKObserver() {
        @Override
        public void onSwitchAccountFailed(LoginType loginType, int error) {
            // A null type becomes `TYPE_NONE` so that `getLoginType` and `getAuthType` can still
            // be read for the callback.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            callSwitchFinished(
                    false, error, "Switch failed", loginType.getLoginType(), loginType.getAuthType(), null, null);
        }

        @Override
        public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // On success the error code is 0 with no message, and `appUid` is passed as text, e.g.
            // 42 becomes "42".
            callSwitchFinished(true, 0, null, loginType.getLoginType(), loginType.getAuthType(),
                    String.valueOf(appUid), appToken);
        }
    };

    @Override
    public void _start() {
        super._start();

        LilithSDK.getInstance(LilithUILessDomestic.class).addSDKObserver(mObserver);
    }

    @Override
    public void _switchOrBind() {
        LilithSDK.getInstance(LilithUILessDomestic.class).switchOrLinkAccount(getActivity());
    }
}
