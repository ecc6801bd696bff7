/*
 * Handles the reply to an email verification-code request started by SendEmailCodeThread. It
 * reports -2 on network failure, -1 for an unparseable body, the server's code and message for a
 * failed response, and 0 on success.
 */
package com.galnotra.sdk.domestic;

import android.os.Bundle;

import com.galnotra.sdk.HttpClient;

class SendEmailCodeCallback implements HttpClient.ResponseCallback {
	SendEmailCodeCallback(SendEmailCodeThread thread) {
		this.thread = thread;
	}

	@Override
	public void onFailure(int code, Exception exception, Bundle extra) {
		SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
				-2, "Network err", (Bundle) null);
	}

	@Override
	public void onSuccess(int rtnCode, String content, Bundle extra) {
		// Every reply that reaches onSuccess, even an unparseable or failed one, starts the email
		// cooldown at now plus COOLDOWN_MS. A network failure leaves the deadline alone, so a
		// retry is allowed at once.
		long timeDuration = SDKRemoteDomestic.COOLDOWN_MS;
		this.thread.owner.lastSendEmailTime = System.currentTimeMillis()
				+ timeDuration;
		HttpClient.ApiResponse resp = HttpClient.ApiResponse.parse(content);
		if (resp == null) {
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
					-1, "Err unknown",
					(Bundle) null);
		} else if (!resp.isSuccess()) {
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
					resp.getCode(), resp.getMessage(), (Bundle) null);
		} else {
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, true,
					0, "Success", (Bundle) null);
		}
	}

	private final SendEmailCodeThread thread;
}
