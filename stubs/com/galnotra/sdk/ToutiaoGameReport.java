/*
 * Stand-in for the Toutiao (Ocean Engine) tracker's game-event helper (not served by any
 * registry; the callers import it from this package): each call becomes one named event with its
 * arguments as params, sent through ToutiaoTracker.onEvent.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoGameReport {

    public static void onRegister(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.onEvent("register", params);
    }

    public static void onLogin(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.onEvent("login", params);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        JSONObject params = new JSONObject();
        try {
            params.put("content_type", contentType);
            params.put("content_name", contentName);
            params.put("content_id", contentId);
            params.put("content_num", contentNumber);
            params.put("payment_channel", paymentChannel);
            params.put("currency", currency);
            params.put("is_success", isSuccess);
            params.put("currency_amount", currencyAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.onEvent("purchase", params);
    }
}
