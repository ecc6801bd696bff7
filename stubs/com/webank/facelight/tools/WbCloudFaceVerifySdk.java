/*
 * Stand-in for the WeBank face verify SDK (com.webank.facelight, not served by any registry). The
 * real SDK signs in with the order's fields, then runs a camera scan of the user's face and has
 * WeBank's server compare it. Here, sign-in checks that the order's fields are all there
 * (WBFaceErrorDomainParams otherwise), and no scan can be run: the scan fails
 * (WBFaceErrorDomainNativeProcess), unless a test's own call to setNextResult gave the outcome of
 * the next scan.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;

public class WbCloudFaceVerifySdk {
    public static final String[] REQUIRED_KEYS = {"appId", "keyLicence", "faceId", "nonce", "orderNo", "userId", "sign"};

    public static WbCloudFaceVerifySdk instance;
    public static volatile WbFaceVerifyResult nextResult;

    public Bundle order;

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            instance = new WbCloudFaceVerifySdk();
        }
        return instance;
    }

    public static void setNextResult(WbFaceVerifyResult result) {
        nextResult = result;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        for (String key : REQUIRED_KEYS) {
            if (data == null || TextUtils.isEmpty(data.getString(key))) {
                order = null;
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000",
                        "order field missing", key + " is empty"));
                return;
            }
        }
        order = data;
        listener.onLoginSuccess();
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        WbFaceVerifyResult result = nextResult;
        nextResult = null;
        if (order == null) {
            result = new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainParams", "11001",
                    "not signed in", "initSdk did not succeed"), null, null);
        } else if (result == null) {
            result = new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainNativeProcess", "41000",
                    "face scan unavailable", "no face scan can run on this device"), null, null);
        }
        listener.onFinish(result);
    }
}
