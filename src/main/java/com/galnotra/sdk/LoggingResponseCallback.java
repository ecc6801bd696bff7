package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Wraps the callback of one request and remembers where it went, so that a failure is logged with
 * its port, path and parameter names before the callback hears of it.
 */
public class LoggingResponseCallback implements HttpClient.ResponseCallback {
    public final HttpClient.ResponseCallback callback;
    public final int port;
    public final String path;
    public final Map params;

    public LoggingResponseCallback(HttpClient.ResponseCallback callback, int port, String path, Map params) {
        this.callback = callback;
        this.port = port;
        this.path = path;
        this.params = params;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody, Bundle extras) {
        if (callback != null) {
            callback.onSuccess(statusCode, responseBody, extras);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception e, Bundle extras) {
        LLog.w("HttpRequest2", "request failed: port=" + port + ",path=" + path + ",code=" + statusCode
                + ",params=" + (params == null ? "" : params.keySet()), e);
        if (callback != null) {
            callback.onFailure(statusCode, e, extras);
        }
    }
}
