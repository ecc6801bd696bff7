/*
 * Builds guest credentials from a device identifier: player_id is the first non-empty result of a
 * chain of DeviceUtils lookups, else AppUtils.getStringRandom(32), with an empty pass. Success is
 * reported to onLoginResult immediately.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * 快速登录，以设备标识作为账号
 */
public abstract class QuickLoginStrategy extends BaseLoginStrategy {

    public static final String TAG = "QuickLoginStrategy";

    public QuickLoginStrategy(
            final Activity activity,
            LoginType loginType,
            LoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public void fillLoginParams(Map<String, String> loginParams) {
        // A null map is the only failure path; the null is passed on to onLoginResult.
        if (loginParams == null) {
            onLoginResult(false, -1, loginParams);
            return;
        }
        loginParams.put("use_error[]", "139");
        String suggestDeviceId = DeviceUtils.getOddDeviceCompatUniqueId(SdkContext.getInstance().getContext());
        // The second lookup runs only on null, while the next check also catches an empty string;
        // e.g. if the first returns "", the emulator lookup is skipped and getMustDeviceId is
        // used.
        if (suggestDeviceId == null) {
            suggestDeviceId = DeviceUtils.getEmulatorCompatUniqueId(SdkContext.getInstance().getContext());
        }
        if (TextUtils.isEmpty(suggestDeviceId)) {
            suggestDeviceId = DeviceUtils.getMustDeviceId(SdkContext.getInstance().getContext());
        }

        loginParams.put(
                "player_id", TextUtils.isEmpty(suggestDeviceId) ? AppUtils.getStringRandom(32) : suggestDeviceId);
        loginParams.put("pass", "");
        this.onLoginResult(true, 0, loginParams);
    }
}
