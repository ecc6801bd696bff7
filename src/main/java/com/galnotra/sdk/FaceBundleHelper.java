/*
 * Copies the app id, the licence and one order's fields into a new Bundle under the key names the
 * face SDK's initSdk reads. buildBundle is the only method, and no state is kept between calls.
 */
package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Packs a face verification order into the Bundle the face SDK's initSdk reads.
 */
public class FaceBundleHelper {

    /**
     * One order as the server's faceid_info gives it.
     */
    public static class FaceVerifyRequest {
        public String faceId;
        public String nonce;
        public String orderId;
        public String userId;
        public String sign;
        public String version;
        public String faceIdMode;
        public String orderSign;
        public String error;
    }

    public static Bundle buildBundle(String appId, String licence, FaceVerifyRequest request) {
        Bundle data = new Bundle();
        data.putString("appId", appId);
        data.putString("keyLicence", licence);
        // request must not be null. Its fields are stored as they are, so a null field becomes a
        // null string under its key.
        data.putString("faceId", request.faceId);
        data.putString("nonce", request.nonce);
        // Two fields are renamed on the way: orderId is stored as "orderNo" and faceIdMode as
        // "compareType".
        data.putString("orderNo", request.orderId);
        data.putString("userId", request.userId);
        data.putString("sign", request.sign);
        data.putString("version", request.version);
        data.putString("compareType", request.faceIdMode);
        data.putString("error", request.error);
        return data;
    }
}
