package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 3: asks the gateway to send a verification code. With a passed captcha it sends request
 * 306, whose result goes out on event 306 as [ok, code, params, json, bundle].
 */
public class MobileCodeSender extends BaseProtoHandler {

    public void sendCode(String captchaType, String ticket, String randstr, String account, int type) {
        Map<String, String> params = new HashMap<>();
        putIfNotEmpty(params, "captcha_type", captchaType);
        putIfNotEmpty(params, "captcha_ticket", ticket);
        putIfNotEmpty(params, "captcha_randstr", randstr);
        putIfNotEmpty(params, "id", account);
        params.put("type", String.valueOf(type));
        sendRequest(306, params);
    }

    @Override
    public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
        sendUpdate(requestId, successful, responseCode, params, json, bundle);
    }
}
