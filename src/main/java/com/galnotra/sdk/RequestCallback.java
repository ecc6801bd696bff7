package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the results of the gateway requests ([ok, code, params, json, bundle] on the request's
 * event), either of every request or only of the request ids it was made with.
 */
public abstract class RequestCallback extends BaseCallback {

    public final int[] requestIds;

    public RequestCallback() {
        this(null);
    }

    public RequestCallback(int[] requestIds) {
        this.requestIds = requestIds;
    }

    public boolean accepts(int id) {
        if (requestIds == null) {
            return true;
        }
        for (int requestId : requestIds) {
            if (requestId == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUpdate(int id, Object[] args) {
        if (!accepts(id) || args.length < 3 || !(args[0] instanceof Boolean) || !(args[1] instanceof Integer)) {
            return;
        }
        boolean ok = (Boolean) args[0];
        int code = (Integer) args[1];
        Map<String, String> params = args[2] instanceof Map ? (Map<String, String>) args[2] : null;
        JSONObject json = args.length > 3 && args[3] instanceof JSONObject ? (JSONObject) args[3] : null;
        onRequestCallback(ok, id, params, json);
        onResponse(ok, code, json);
        if (ok) {
            onRequestSucceeded(id, code, params);
        } else {
            onRequestFailed(id, code, params);
        }
    }

    /**
     * Every result, with the request id as what.
     */
    public void onRequestCallback(boolean success, int what, Map<String, String> params, JSONObject json) {
    }

    /**
     * Every result, with its code and the reply.
     */
    public void onResponse(boolean success, int code, JSONObject response) {
    }

    public void onRequestSucceeded(int requestType, int errorCode, Map<String, String> params) {
    }

    public void onRequestFailed(int requestType, int errorCode, Map<String, String> params) {
    }
}
