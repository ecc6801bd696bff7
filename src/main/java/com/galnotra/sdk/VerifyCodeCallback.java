package com.galnotra.sdk;

import java.util.Map;

/**
 * Hears the code requests of MobileCodeSender (events 20 login, 21 find password by phone,
 * 22 associate, 23 bind, 24 find password by email: [ok, code, params, json, bundle]), with the
 * request id as type.
 */
public abstract class VerifyCodeCallback extends BaseCallback {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id < 20 || id > 24 || args.length < 3) {
            return;
        }
        if ((Boolean) args[0]) {
            onSendSucceeded(id, (Integer) args[1], (Map<String, String>) args[2]);
        } else {
            onSendFailed(id, (Integer) args[1], (Map<String, String>) args[2]);
        }
    }

    public void onSendSucceeded(int type, int errCode, Map<String, String> params) {
    }

    public void onSendFailed(int type, int errCode, Map<String, String> params) {
    }
}
