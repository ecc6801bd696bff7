/*
 * Runnable that RemoteProxy.consumePoints submits to the SDK executor; run sends the prepared
 * parameters as an asynchronous GET and leaves the reply to ConsumePointsCallback, which reads
 * proxy and resultCallback back from this task.
 */
package com.galnotra.sdk;

import java.util.Map;

class ConsumePointsTask implements Runnable {
    public final RemoteProxy proxy;
    final HttpResultCallback resultCallback;
    final Map params;

    public ConsumePointsTask(RemoteProxy proxy, HttpResultCallback callback, Map params) {
        super();
        this.proxy = proxy;
        resultCallback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        HttpClient.ResponseCallback cb = new ConsumePointsCallback(this);
        SdkContext.getInstance().getHttpsEngine().getAsync("/api/sdk/pay/consume_lilith_points", params, new LoggingResponseCallback(cb, ActionNames.ApiEndpoints.getGatewayPort(), "/api/sdk/pay/consume_lilith_points", params));
    }
}
