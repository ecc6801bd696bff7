/*
 * Declares callbacks for the steps of a verification flow: JSON results for a first and a
 * secondary step, completion details, and plain success or failure.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

public interface VerifyCallback{
    void onResult(boolean success, JSONObject result);

    void onSecondaryResult(boolean success, JSONObject result);

    void onVerifyComplete(boolean success,String globalid,
                          String serviceType,
                          String notifyUrl,
                          String checkUrl,
                          String error,
                          String errorDesc);

    void onSuccess(String globalid,String context,String status);

    void onFailure(String error,String errorDesc);
}
