/*
 * Routes JavaScript calls to Java receivers. Pages register their receivers in one shared list.
 * JsBridge.call parses the params and then searches each receiver's public methods for a JSCall
 * annotation whose name matches. The first match is invoked with the parsed JSON and a handler.
 * That handler sends the result back through the same receiver's dispatchReceiver, and it uses the
 * page's callId when the answer carries no id.
 */
package com.galnotra.sdk;

import android.util.Pair;
import android.webkit.JavascriptInterface;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's JavaScript bridge object: a page calls call(name, params, callId) and the WebReceiver
 * method marked with that JSCall name answers; the answer reaches the page through the
 * receiver's dispatchReceiver.
 */
public class JsBridgeRegistry {
    public static final String TAG = "JsBridgeRegistry";
    public static final String JS_BRIDGE_NAME = "lilithJsBridge";

    /**
     * A single bridge object serves all pages, so its list holds the receivers of every registered
     * page at once.
     */
    public static final JsBridge jsBridge = new JsBridge();

    public static Object getJsBridgeObject() {
        return jsBridge;
    }

    public static String getJsBridgeName() {
        return JS_BRIDGE_NAME;
    }

    /**
     * A page's receivers answer its calls from when its screen is made until removeReceivers.
     */
    public static void addReceivers(List<Pair<WebReceiver, String>> interfaces) {
        // Adding the same receiver twice leaves two entries in the list, and each removeReceivers
        // call takes out one of them.
        synchronized (jsBridge.receivers) {
            for (Pair<WebReceiver, String> pair : interfaces) {
                jsBridge.receivers.add(pair.first);
            }
        }
    }

    public static void removeReceivers(List<Pair<WebReceiver, String>> interfaces) {
        synchronized (jsBridge.receivers) {
            for (Pair<WebReceiver, String> pair : interfaces) {
                jsBridge.receivers.remove(pair.first);
            }
        }
    }

    public static class JsBridge {
        public final List<WebReceiver> receivers = new ArrayList<>();

        @JavascriptInterface
        public void call(String name, String params, final String callId) {
            JSONObject json;
            try {
                // A null params string becomes an empty object. Malformed JSON ends the call with
                // a warning, and the page gets no answer.
                json = params == null ? new JSONObject() : new JSONObject(params);
            } catch (Exception e) {
                LLog.w(TAG, "call " + name + ": bad params", e);
                return;
            }
            List<WebReceiver> snapshot;
            // The lock is held only while copying. Receivers can then be added or removed during a
            // call without disturbing the loop below.
            synchronized (receivers) {
                snapshot = new ArrayList<>(receivers);
            }
            for (final WebReceiver receiver : snapshot) {
                for (Method method : receiver.getClass().getMethods()) {
                    JSCall jsCall = method.getAnnotation(JSCall.class);
                    if (jsCall == null || !jsCall.name().equals(name)) {
                        continue;
                    }
                    try {
                        method.invoke(receiver, json, new WebReceiver.ReceiverHandler() {
                            @Override
                            public void onReceive(String id, LilithSDKWebApi.ILilithWebView webView, JSONObject result) {
                                receiver.dispatchReceiver(id == null ? callId : id, result);
                            }
                        });
                    } catch (Exception e) {
                        LLog.w(TAG, "call " + name + " failed", e);
                    }
                    // The call returns after the first matching method, even when invoke threw. A
                    // name handled by two receivers therefore reaches only the one registered
                    // first.
                    return;
                }
            }
            LLog.w(TAG, "no receiver for " + name);
        }
    }
}
