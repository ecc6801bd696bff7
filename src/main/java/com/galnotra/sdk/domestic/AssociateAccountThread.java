package com.galnotra.sdk.domestic;

import com.galnotra.sdk.ApiEndpoints;
import com.galnotra.sdk.HttpEngine2;
import com.galnotra.sdk.HttpRequest2;
import com.galnotra.sdk.HttpResultCallback;
import com.galnotra.sdk.SdkRuntime;

import java.util.Map;

/**
 * Posts the association together with the code. assocType is kept so the callback knows whether to
 * update the phone or the email.
 */
class AssociateAccountThread extends Thread {
	AssociateAccountThread(
			SDKRemoteDomestic owner,
			com.galnotra.sdk.HttpResultCallback callback,
			int assocType, Map params) {
		this.owner = owner;
		this.callback = callback;
		this.assocType = assocType;
		this.params = params;
	}

	@Override
	public void run() {
		HttpEngine2.ResponseCallback callbackObj = new AssociateAccountCallback(this);
		// params already carry id, code and assoc_type. This is the same request shape as the
		// send-code threads, sent to the associate endpoint.
		SdkRuntime.getInstance()
				.getHttpsEngine()
				.getAsync(
						"/api/sdk/account/associate",
						this.params,
						new HttpRequest2(callbackObj,
								ApiEndpoints.Gateway.getPort(),
								"/api/sdk/account/associate",
								this.params));
	}

	final SDKRemoteDomestic owner;
	final HttpResultCallback callback;
	final int assocType;
	final Map params;
}
