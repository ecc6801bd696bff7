/*
 * Handles the reply to an account-dissociation request and maps it the same way as the association
 * handler: -2 for a network failure, -1 for an unparseable body, and the server's code and message
 * for a failed response. On success it clears the current user's linked phone (type 0) or email
 * (type 1) by setting it to null, then reports success with code 0.
 */
package com.galnotra.sdk.domestic;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;

class DissociateAccountCallback implements HttpClient.ResponseCallback {
	DissociateAccountCallback(DissociateAccountThread thread) {
		this.thread = thread;
	}

	@Override
	public void onFailure(int code, Exception exception, Bundle extra) {
		SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
				-2, "Network err", (Bundle) null);
	}

	@Override
	public void onSuccess(int rtnCode, String content, Bundle extra) {
		HttpClient.ApiResponse resp = HttpClient.ApiResponse.parse(content);
		if (resp == null) {
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
					-1, "Err unknown",
					(Bundle) null);
		} else if (!resp.isSuccess()) {
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
					resp.getCode(), resp.getMessage(), (Bundle) null);
		} else {
			User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY))
					.getCurrentUser();
			// With no logged-in user, the local clear is skipped, but success is still reported
			// because the server reply succeeded.
			if (user != null) {
				switch (this.thread.assocType) {
				case 0:
					user.userInfo.setAssociatePhone((String) null);
					break;
				case 1:
					user.userInfo.setAssociateEmail((String) null);
				}
			}
			SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, true,
					0, "Success", (Bundle) null);
		}
	}

	private final DissociateAccountThread thread;
}
