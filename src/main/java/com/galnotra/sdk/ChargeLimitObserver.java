/*
 * Reports event 303 through two hooks that do nothing until overridden: success gets the request
 * params and reply JSON.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the answer of AbusePreventionHandler.checkChargeLimit (event 303).
 */
public class ChargeLimitObserver extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id != 303 || args.length < 4) {
            return;
        }
        if ((Boolean) args[0]) {
            onRequestSucceeded((Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            // A failure drops the reply JSON and passes only the params and the code from slot 1.
            onRequestFailed((Map<String, String>) args[2], (Integer) args[1]);
        }
    }

    public void onRequestSucceeded(Map<String, String> reqParams, JSONObject response) {
    }

    public void onRequestFailed(Map<String, String> reqParams, int errCode) {
    }
}
