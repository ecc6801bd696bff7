/*
 * Worker thread started by RemoteProxy.verifyGeetest that posts one Geetest request to the apptest
 * host and port. Type 1 goes to the register endpoint and every other type, including 2, goes to
 * the validate endpoint. The matching callback reads proxy and resultCallback back from this
 * thread, and bundle keeps the caller's arguments for a successful validation to return.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

class GeetestThread extends Thread {
    public final RemoteProxy proxy;
    final int type;
    final HttpResultCallback resultCallback;
    final Map params;
    final Bundle bundle;

    public GeetestThread(RemoteProxy proxy, int type, HttpResultCallback callback, Map params, Bundle bundle) {
        super();
        this.proxy = proxy;
        this.type = type;
        this.resultCallback = callback;
        this.params = params;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (type == 1) {
            HttpClient.ResponseCallback cb = new GeetestRegisterCallback(this);
            SdkContext.getInstance().getHttpsEngine().postAsync(ActionNames.ApiEndpoints.getApptestHost(), ActionNames.ApiEndpoints.getApptestPort(), "/geetest/check/register", params, null, cb);
        } else {
            HttpClient.ResponseCallback cb = new GeetestValidateCallback(this);
            SdkContext.getInstance().getHttpsEngine().postAsync(ActionNames.ApiEndpoints.getApptestHost(), ActionNames.ApiEndpoints.getApptestPort(), "/geetest/check/validate", params, null, cb);
        }
    }
}
