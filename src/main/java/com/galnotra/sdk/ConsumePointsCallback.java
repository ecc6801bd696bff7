/*
 * Handles the server reply to a points-consumption request started by ConsumePointsTask and
 * reports the outcome to the task's HttpResultCallback through the task's RemoteProxy. A body that
 * ApiResponse.parse cannot read yields code -1, a non-success reply passes the server's code and
 * message through, and a transport failure yields -2. On success the new balance from
 * "rest_points" is written to the current user and sent as an intent before the caller gets it
 * back as "restAmount".
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePointsCallback implements HttpClient.ResponseCallback {
    private final ConsumePointsTask thread;

    public ConsumePointsCallback(ConsumePointsTask thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(int statusCode, String body, Bundle extras) {
        UserManager smm;
        HttpClient.ApiResponse r = HttpClient.ApiResponse.parse(body);
        if (r == null) {
            thread.proxy.sendResult(thread.resultCallback, false, -1, "Err unknown", null);
        } else if (!r.isSuccess()) {
            thread.proxy.sendResult(thread.resultCallback, false, r.getCode(), r.getMessage(), null);
        } else {
            Bundle bundle = new Bundle();
            // Stays 0 if the JSON cannot be read, so a success with "restAmount" "0" is still
            // reported in that case.
            int amount = 0;
            try {
                amount = Integer.parseInt(new JSONObject(r.getRawBody()).getString("rest_points"));
                smm = (UserManager) SdkContext.getInstance().getManager(0);
                smm.getCurrentUser().userInfo.setRestPoint(amount);
                Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext()));
                intent.putExtra("type", 11);
                intent.putExtra("price", amount);
                SdkContext.getInstance().sendIntent(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString("restAmount", amount + "");
            thread.proxy.sendResult(thread.resultCallback, true, 0, "Success", bundle);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception ex, Bundle extras) {
        thread.proxy.sendResult(thread.resultCallback, false, -2, "Network err", null);
    }

}
