/*
 * Unpacks update events for requestId 40 into onSuccess or onError, both of which do nothing until
 * overridden.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class ResultCallback extends BaseCallback {
    @Override
    public final void onUpdate(int requestId, Object[] arguments) {
        if (requestId != 40) {
            return;
        }

        // Needs at least four arguments: a Boolean success flag, the request map, a Bundle, then a
        // JSONObject on success or an Integer error code on failure. A wrong type throws
        // ClassCastException, and a null flag throws NullPointerException.
        if (arguments == null || arguments.length < 4) {
            return;
        }

        boolean isSuccess = (boolean) arguments[0];
        if (isSuccess) {
            onSuccess((Map<String, String>) arguments[1],
                    (Bundle) arguments[2],
                    (JSONObject) arguments[3]);
        } else {
            onError((Map<String, String>) arguments[1], (Bundle) arguments[2],
                    (int) arguments[3]);
        }
    }

    /**
     * Only one of onSuccess and {@code onError} will be called after user submit the request.
     */
    public void onSuccess(Map<String, String> request, Bundle bundle, JSONObject response) {
    }

    public void onError(Map<String, String> request, Bundle bundle, int errorCode) {
    }
}
