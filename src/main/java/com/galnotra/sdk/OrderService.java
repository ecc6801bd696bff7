package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 14: face verification orders of the current account. requestVerifyService applies for
 * one (request 600; the reply carries faceid_mode and faceid_info for the face SDK), verifyOrder
 * has a scanned order checked (request 602; the reply carries token and notify_result). Results go
 * out on the request's event as [ok, code, params, json, bundle].
 */
public class OrderService extends BaseProtoHandler {

    public void requestVerifyService(String faceIdMode) {
        Map<String, String> params = withUser(new HashMap<String, String>());
        putIfNotEmpty(params, "faceid_mode", faceIdMode);
        sendRequest(600, params);
    }

    public void verifyOrder(String orderId, String orderSign, String sessionToken, String requestId) {
        Map<String, String> params = withUser(new HashMap<String, String>());
        putIfNotEmpty(params, "orderid", orderId);
        putIfNotEmpty(params, "order_sign", orderSign);
        putIfNotEmpty(params, "session_token", sessionToken);
        putIfNotEmpty(params, "request_id", requestId);
        sendRequest(602, params);
    }


    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
