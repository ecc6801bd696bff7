package com.galnotra.sdk;

import java.util.Map;

/**
 * Hears every failed gateway request ([false, code, params, ...] on the request's event).
 */
public abstract class ErrorListener extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (args.length >= 3 && Boolean.FALSE.equals(args[0]) && args[1] instanceof Integer && args[2] instanceof Map) {
            onError(id, (Integer) args[1], (Map<String, String>) args[2]);
        }
    }

    public abstract void onError(int requestId, int errCode, Map<String, String> params);
}
