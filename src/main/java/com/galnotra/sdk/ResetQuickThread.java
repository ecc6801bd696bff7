/*
 * Thread started by RemoteProxy.resetQuickLogin once the current user's uid, token and common
 * parameters are in params; run only issues the asynchronous GET, wrapped for logging, and
 * ResetQuickCallback delivers the result through proxy.
 */
package com.galnotra.sdk;

import java.util.Map;

class ResetQuickThread extends Thread {
    public final RemoteProxy proxy;
    final HttpResultCallback resultCallback;
    final Map params;

    /**
     * @param callback 回调接口
     * @param params 请求参数
     */
    public ResetQuickThread(RemoteProxy proxy, HttpResultCallback callback, Map params) {
        super();
        this.proxy = proxy;
        this.resultCallback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        HttpClient.ResponseCallback cb = new ResetQuickCallback(this);
        SdkContext.getInstance().getHttpsEngine().getAsync("api/sdk/account/reset_quick", params, new LoggingResponseCallback(cb, ActionNames.ApiEndpoints.getGatewayPort(), "api/sdk/account/reset_quick", params));
    }
}
