package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/**
 * Result of a request made by HttpRequestClient: the response body, or a failure after the last
 * retry.
 */
public interface HttpCallbackListener {

    void initSuccess(JSONObject obj);

    void initFail();
}
