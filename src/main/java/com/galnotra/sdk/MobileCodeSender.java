package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 3: asks the gateway to send a verification code: for login (request 20), binding (23),
 * association (22), finding a password by phone (21) or by email (24), or with a passed captcha
 * (306). The result goes out on the request's event as [ok, code, params, json, bundle].
 */
public class MobileCodeSender extends BaseProtoHandler {

    public void sendLoginCode(String phone) {
        sendCodeTo(20, phone);
    }

    public void sendBindCode(String phone) {
        sendCodeTo(23, phone);
    }

    public void sendAssociateCode(String phone) {
        sendCodeTo(22, phone);
    }

    /**
     * mode 0: the account is a phone number; 1: an email address.
     */
    public void sendVerifyCode(String account, int mode) {
        sendCodeTo(mode == 0 ? 21 : 24, account);
    }

    private void sendCodeTo(int requestId, String account) {
        Map<String, String> params = new HashMap<>();
        params.put("id", account);
        sendRequest(requestId, params);
    }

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
