/*
 * Reports the reply to a Geetest validate request, with the same -1, server-code and -2 outcomes
 * as the register callback.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class GeetestValidateCallback implements HttpClient.ResponseCallback {
    private final GeetestThread thread;

    public GeetestValidateCallback(GeetestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(int statusCode, String body, Bundle extras) {
        HttpClient.ApiResponse r = HttpClient.ApiResponse.parse(body);
        if (r == null) {
            thread.proxy.sendResult(thread.resultCallback, false, -1, "Err unknown", null);
        } else if (!r.isSuccess()) {
            thread.proxy.sendResult(thread.resultCallback, false, r.getCode(), r.getMessage(), null);
        } else {
            // A success returns the arguments originally passed to verifyGeetest; sendResult
            // copies them into a fresh bundle, so adding errMsg leaves that object unchanged.
            thread.proxy.sendResult(thread.resultCallback, true, 0, "Success", thread.bundle);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception ex, Bundle extras) {
        thread.proxy.sendResult(thread.resultCallback, false, -2, "Network err", null);
    }
}
