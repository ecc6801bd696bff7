/*
 * Runs an account-association request away from the caller's thread.
 * SDKRemoteDomestic.associateAccount builds the parameters and starts this thread, and run passes
 * them to the HTTPS engine's getAsync on the associate path. The reply goes to an
 * AssociateAccountCallback, which reads owner, callback and assocType back from this thread.
 */
package com.galnotra.sdk.domestic;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LoggingResponseCallback;
import com.galnotra.sdk.HttpResultCallback;
import com.galnotra.sdk.SdkContext;

import java.util.Map;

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
		HttpClient.ResponseCallback callbackObj = new AssociateAccountCallback(this);
		SdkContext.getInstance()
				.getHttpsEngine()
				.getAsync(
						"/api/sdk/account/associate",
						this.params,
						new LoggingResponseCallback(callbackObj,
								ActionNames.ApiEndpoints.getGatewayPort(),
								"/api/sdk/account/associate",
								this.params));
	}

	final SDKRemoteDomestic owner;
	final HttpResultCallback callback;
	/**
	 * Tells the callback which user field to fill on success: 0 for phone, 1 for email.
	 */
	final int assocType;
	final Map params;
}
