/*
 * Handles the server reply to an account-association request started by AssociateAccountThread and
 * turns it into one result delivered through SDKRemoteDomestic.deliverResult. A network failure
 * reports -2, an unparseable body -1, a failed server response its own code and message, and
 * success 0. On success it also records the returned id on the current user's info, as the linked
 * phone for type 0 or the linked email for type 1, before reporting.
 */
package com.galnotra.sdk.domestic;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;

class AssociateAccountCallback implements HttpClient.ResponseCallback {
	AssociateAccountCallback(AssociateAccountThread caller) {
		this.thread = caller;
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
		} else {
			if (!resp.isSuccess()) {
				SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, false,
						resp.getCode(), resp.getMessage(), (Bundle) null);
			} else {
				// The local record changes only when the reply carries a non-empty id, but success
				// is reported either way.
				if (resp.getJson().has("id")) {
					String val = resp.getJson().optString("id");
					if (!TextUtils.isEmpty(val)) {
						User user = ((UserManager) SdkContext.getInstance()
								.getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
						if (user != null) {
							// An assocType other than 0 or 1 leaves the user info as it was.
							switch (this.thread.assocType) {
							case 0:
								user.userInfo.setAssociatePhone(val);
								break;
							case 1:
								user.userInfo.setAssociateEmail(val);
							}
						}
					}
				}
				SDKRemoteDomestic.deliverResult(this.thread.owner, this.thread.callback, true,
						0, "Success", (Bundle) null);
			}
		}
	}

	private final AssociateAccountThread thread;
}
