package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 11: the periodic requests of the logged-in account: the anti-addiction heart beat
 * (request 42) and the VIP red point (request 45). Results go out on the request's event as
 * [ok, code, params, json, bundle].
 */
public class HeartbeatApi extends BaseProtoHandler {

    public void sendHeartbeat(Map<String, String> params) {
        sendRequest(42, params);
    }

    public void requestVipInfo(Map<String, String> params) {
        sendRequest(45, params);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
