/*
 * When the timer fires, sends a new "callback" message through the dispatcher's sender. The
 * message reuses the original message's callbackId and carries JSON with toastCallBack set to the
 * string "true".
 */
package com.galnotra.sdk;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToastCallbackTask extends TimerTask {
    public final CallbackDispatcher dispatcher;
    public final CallbackMessage message;

    public ToastCallbackTask(CallbackDispatcher dispatcher, CallbackMessage msg) {
        this.dispatcher = dispatcher;
        this.message = msg;
    }

    @Override
    public final void run() {
        JSONObject responseObj = new JSONObject();
        try {
            responseObj.put("toastCallBack", "true");
        } catch (JSONException e) {
        }
        CallbackMessage callbackMsg = new CallbackMessage("callback");
        // Copying callbackId lets the receiver match this reply to the original message.
        callbackMsg.callbackId = this.message.callbackId;
        callbackMsg.data = responseObj;
        dispatcher.sender.send(callbackMsg);
    }
}
