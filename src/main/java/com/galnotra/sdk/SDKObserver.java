/*
 * Maps each notified type number to one callback and casts the array elements by position; unknown
 * types fall through to the default and are ignored. Each case assumes its type's array has
 * exactly the shape it reads, so changing the order or length of an array on the sending side
 * needs the matching case changed here as well.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * Receives the SDK's results in the game's process. LilithSDK notifies [type, args...] arrays,
 * which onUpdate turns into the calls below; each does nothing unless overridden.
 */
public abstract class SDKObserver extends BaseCallback {

    @Override
    public void onUpdate(int type, Object[] args) {
        switch (type) {
            case 3:
                // Type 3 comes in two shapes. A failure starts with Boolean false, followed by the
                // login type and error code. Any other array is read as [uid, token, login type].
                if (args.length > 0 && Boolean.FALSE.equals(args[0])) {
                    onLoginFailed((LoginType) args[1], (Integer) args[2]);
                } else {
                    onLoginFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
                }
                break;
            case 4:
                onBindFinish((Boolean) args[0], (Long) args[1], (String) args[2], (LoginType) args[3]);
                break;
            case 5:
                onPayFinish((Boolean) args[0], (Integer) args[1], (String) args[2], (PayType) args[3]);
                break;
            case 7:
                onRegionNotified((String) args[0]);
                break;
            case 8:
                onIdentified();
                break;
            case 14:
                onLaunchUrlUpdated((String) args[0]);
                break;
            case 16:
                userForbidden();
                break;
            // Types 23 and 45 share one callback and differ only in its flag.
            case 23:
                userDoInProtocolView(false);
                break;
            case 45:
                userDoInProtocolView(true);
                break;
            case 25:
                generateQRCodeCall((Boolean) args[0], (String) args[1]);
                break;
            // Types 33 and 1005 use the same five-element shape.
            case 33:
            case 1005:
                verifyServerCall((Boolean) args[0], (String) args[1], (String) args[2], (Integer) args[3], (String) args[4]);
                break;
            case 36:
                onVipGiftBagsUpdate((Integer) args[0]);
                break;
            case 41:
                onDiagnoseErrorCallback((String) args[0], (String) args[1]);
                break;
            case 42:
                onDiagnoseCompleteCallback((String) args[0], (String) args[1], (String) args[2]);
                break;
            case 43:
                onDiagnoseProgressCallback((Integer) args[0], (String) args[1]);
                break;
            case 44:
                onDiagnosePageFinishCallback((String) args[0]);
                break;
            // Only the second element is read; the first is skipped.
            case 1006:
                deviceScoreCall((String) args[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Called for type 3 unless its first element is Boolean false.
     */
    public void onLoginFinish(long uid, String token, LoginType loginType) {
    }

    public void onLoginFailed(LoginType loginType, int errorCode) {
    }

    public void onBindFinish(boolean success, long uid, String token, LoginType loginType) {
    }

    /**
     * Type 5: [success, price, item id, pay type].
     */
    public void onPayFinish(boolean success, int price, String itemId, PayType payType) {
    }

    public void onVipGiftBagsUpdate(int count) {
    }

    public void onLaunchUrlUpdated(String url) {
    }

    public void onRegionNotified(String region) {
    }

    public void onIdentified() {
    }

    /**
     * Type 16 calls this form; onUpdate never calls the overload that takes a reason.
     */
    public void userForbidden() {
    }

    public void userForbidden(String reason) {
    }

    public void verifyServerCall(boolean success, String token, String context, int errorCode, String reason) {
    }

    /**
     * agreed is false for type 23 and true for type 45.
     */
    public void userDoInProtocolView(boolean agreed) {
    }

    public void deviceScoreCall(String deviceScore) {
    }

    public void generateQRCodeCall(boolean success, String path) {
    }

    public void onDiagnosePageFinishCallback(String tag) {
    }

    /**
     * Type 43, with the progress first and the tag second.
     */
    public void onDiagnoseProgressCallback(int progress, String tag) {
    }

    public void onDiagnoseErrorCallback(String error, String tag) {
    }

    public void onDiagnoseCompleteCallback(String orderNo, String response, String tag) {
    }
}
