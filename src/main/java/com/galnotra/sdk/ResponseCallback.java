/*
 * Sends each update to onSuccess or onFailure according to its first element. Arrays shorter than
 * four, or whose first element is not a Boolean, are dropped.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears a handler's result by its request id ([ok, code, params, json, bundle]).
 */
public abstract class ResponseCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (args.length < 4 || !(args[0] instanceof Boolean)) {
            return;
        }
        if ((Boolean) args[0]) {
            onSuccess(id, (Map<String, String>) args[2], (JSONObject) args[3]);
        } else {
            // A failure passes the error code but not the reply JSON.
            onFailure(id, (Map<String, String>) args[2], (Integer) args[1]);
        }
    }

    public abstract void onSuccess(int cmd, Map<String, String> extra, JSONObject json);

    public abstract void onFailure(int cmd, Map<String, String> extra, int errorCode);
}
