/*
 * Turns the reply to a Geetest register request into a result for the GeetestThread's callback: -1
 * when the body cannot be parsed, the server's code and message on a non-success reply, and -2 on
 * transport failure.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class GeetestRegisterCallback implements HttpClient.ResponseCallback {
    private final GeetestThread thread;

    public GeetestRegisterCallback(GeetestThread thread) {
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
            Bundle bundle = new Bundle();
            if (extras != null) {
                bundle.putAll(extras);
            }
            // Added after the extras, so it replaces any extra also named "response"; the caller
            // gets the raw body unparsed.
            bundle.putString("response", body);
            thread.proxy.sendResult(thread.resultCallback, true, 0, "Success", bundle);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception ex, Bundle extras) {
        thread.proxy.sendResult(thread.resultCallback, false, -2, "Network err", null);
    }

}
