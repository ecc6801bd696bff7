package com.galnotra.sdk;

import java.util.Map;

/**
 * Hears the outcome of any gateway request: [ok, code, params, ...] on the request's event, with
 * the event id as state.
 */
public abstract class ErrorListener extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (args.length < 3 || !(args[0] instanceof Boolean) || !(args[1] instanceof Integer) || !(args[2] instanceof Map)) {
            return;
        }
        if ((Boolean) args[0]) {
            onSuccess(id, (Integer) args[1], (Map<String, String>) args[2]);
        } else {
            onFailure(id, (Integer) args[1], (Map<String, String>) args[2]);
        }
    }

    public void onSuccess(int state, int errorCode, Map<String, String> params) {
    }

    public void onFailure(int state, int errorCode, Map<String, String> params) {
    }
}
