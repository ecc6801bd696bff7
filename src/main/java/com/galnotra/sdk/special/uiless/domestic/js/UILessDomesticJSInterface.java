/*
 * Runs the same switch-or-link flow for a web page. The constructor registers `observer` with the
 * `LilithUILessDomestic` instance, and the "switch_or_link" script call starts the switch. The
 * observer builds a JSON payload and dispatches it to the page under the type "switch". Success
 * and failure share that type, so the page tells them apart by whether an "error" object is
 * present.
 */
package com.galnotra.sdk.special.uiless.domestic.js;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.WebReceiver;
import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessDomesticJSInterface extends WebReceiver {
    public UILessDomesticJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        super(activity, webView);
        // Field initializers run after `super` returns and before this line, so `observer` is
        // already built here even though it is declared below.
        LilithSDK.getInstance(LilithUILessDomestic.class).addSDKObserver(observer);
    }
    public final UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        public void onSwitchAccountFailed(LoginType loginType, int error) {
            // Failure payload:
            // {"error":{"code":error,"message":""},"loginType":{"loginTypeValue":…,"authTypeValue":…}}.
            // A null type is sent as TYPE_NONE, as the native bridge does.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            JSONObject json = new JSONObject();
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", error);
                errorJson.put("message", "");
                json.put("error", errorJson);
                JSONObject loginJson = new JSONObject();
                loginJson.put("loginTypeValue", loginType.getLoginType());
                loginJson.put("authTypeValue", loginType.getAuthType());
                json.put("loginType", loginJson);
            } catch (JSONException e) {
                // If a put fails, the error is only printed and the partly filled payload is still
                // dispatched.
                e.printStackTrace();
            }
            dispatchSwitchFailure(UILessDomesticJSInterface.this, "switch", json);
        }

        @Override
        public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            JSONObject json = new JSONObject();
            try {
                JSONObject loginJson = new JSONObject();
                loginJson.put("loginTypeValue", loginType.getLoginType());
                loginJson.put("authTypeValue", loginType.getAuthType());
                json.put("loginType", loginJson);
                // The uid is sent as a string, e.g. 42 becomes "42", alongside the token as given.
                json.put("appUid", String.valueOf(appUid));
                json.put("appToken", appToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchSwitchSuccess(UILessDomesticJSInterface.this, "switch", json);
        }
    };


    /**
     * Success and failure go through the same `dispatchReceiver` call; only the payload differs.
     */
    public static void dispatchSwitchSuccess(UILessDomesticJSInterface jsInterface, String type, JSONObject param) {
        jsInterface.dispatchReceiver(type, param);
    }

    public static void dispatchSwitchFailure(UILessDomesticJSInterface jsInterface, String type, JSONObject param) {
        jsInterface.dispatchReceiver(type, param);
    }

    @JSCall(name = "switch_or_link")
    public void switchOrLink(JSONObject json, ReceiverHandler handler) {
        LilithSDK.getInstance(LilithUILessDomestic.class).switchOrLinkAccount(getActivity());
    }

}
