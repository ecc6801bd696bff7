package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 4: the pay requests that the anti-addiction rules watch. checkChargeLimit asks whether
 * the amount may be paid (request 303; event 303 as [ok, code, params, json, bundle]); startPay
 * applies for the order (request 40; event 40 as ResultCallback reads it: [ok, params, bundle,
 * json] or [false, params, bundle, code]).
 */
public class AbusePreventionHandler extends BaseProtoHandler {

    /**
     * "id" carries the caller's view id back with the answer.
     */
    public void checkChargeLimit(int amount, PayType payType, int id) {
        Map<String, String> params = withUser(new HashMap<String, String>());
        params.put("amount", String.valueOf(amount));
        params.put("pay_type", String.valueOf(payType.getPayType()));
        params.put("id", String.valueOf(id));
        sendRequest(303, params);
    }

    public void startPay(Map<String, String> payParams, Bundle bundle) {
        sendRequestWithBundle(40, withUser(new HashMap<>(payParams)), bundle);
    }


    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        if (requestId == 40) {
            sendUpdate(40, successful, params, bundle, successful ? json : (Object) responseCode);
        } else {
            sendUpdate(requestId, successful, responseCode, params, json, bundle);
        }
    }
}
