/*
 * Reports the outcome of a quick-login reset to the callback held by ResetQuickThread: -1 when the
 * body cannot be parsed, the server's code and message when it reports failure, -2 on transport
 * failure.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class ResetQuickCallback implements HttpClient.ResponseCallback {
    private final ResetQuickThread thread;

    public ResetQuickCallback(ResetQuickThread thread) {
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
            // Success carries no data; the callback's bundle holds only errMsg "Success".
            thread.proxy.sendResult(thread.resultCallback, true, 0, "Success", null);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception ex, Bundle extras) {
        thread.proxy.sendResult(thread.resultCallback, false, -2, "Network err", null);
    }

}
