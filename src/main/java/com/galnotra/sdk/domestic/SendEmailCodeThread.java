/*
 * Sends an email verification-code request away from the caller's thread. sendEmailCode builds the
 * params with assoc_type 1 and starts this thread, and run passes them to the HTTPS engine's
 * getAsync on the shared send_code/associate path. The reply reaches SendEmailCodeCallback, which
 * reads owner and callback from this thread.
 */
package com.galnotra.sdk.domestic;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LoggingResponseCallback;
import com.galnotra.sdk.HttpResultCallback;
import com.galnotra.sdk.SdkContext;

import java.util.Map;

class SendEmailCodeThread extends Thread {
	SendEmailCodeThread(
			SDKRemoteDomestic owner,
			com.galnotra.sdk.HttpResultCallback callback, Map params) {
		this.owner = owner;
		this.callback = callback;
		this.params = params;
	}

	@Override
	public void run() {
		HttpClient.ResponseCallback callbackObj = new SendEmailCodeCallback(this);
		SdkContext.getInstance()
				.getHttpsEngine()
				.getAsync(
						"/api/sdk/send_code/associate",
						this.params,
						new LoggingResponseCallback(callbackObj,
								ActionNames.ApiEndpoints.getGatewayPort(),
								"/api/sdk/send_code/associate",
								this.params));
	}

	final SDKRemoteDomestic owner;
	final HttpResultCallback callback;
	final Map params;
}
