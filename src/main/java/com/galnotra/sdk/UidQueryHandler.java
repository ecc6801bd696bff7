package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 12: asks the gateway which account a login would open (request 43). The result goes
 * out on event 43 as [ok, code, params, json, bundle], where the bundle carries the login type
 * and the caller's original parameters for AccountQueryCallback.
 */
public class UidQueryHandler extends BaseProtoHandler {

    public void queryUid(Map<String, String> params, LoginType loginType, Map<String, String> originalParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_type", loginType);
        bundle.putSerializable("original_params", originalParams == null ? null : new HashMap<>(originalParams));
        Map<String, String> request = new HashMap<>(params);
        request.put("type", String.valueOf(loginType.getLoginType()));
        request.put("auth_type", String.valueOf(loginType.getAuthType()));
        sendRequestWithBundle(43, request, bundle);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
