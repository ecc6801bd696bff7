/*
 * Base for handlers that answer calls coming from a web page. It holds the host activity weakly
 * and the web view strongly, and dispatchReceiver sends a result back by loading a javascript: URL
 * that calls window.lilithBridge.handleReceivers with the call id and the JSON data, both escaped
 * for single-quoted literals.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public abstract class WebReceiver {

    public interface ReceiverHandler {
        void onReceive(String callId, LilithSDKWebApi.ILilithWebView webView, JSONObject params);
    }

    /**
     * Weak, so the receiver does not keep the activity alive; getActivity returns null once it is
     * collected or if none was given.
     */
    public WeakReference<Activity> activityRef;
    public LilithSDKWebApi.ILilithWebView webView;

    public WebReceiver(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        if (activity != null) {
            this.activityRef = new WeakReference<Activity>(activity);
        }
        if (webView != null) {
            this.webView = webView;
        }
    }

    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public void dispatchReceiver(String callId, JSONObject data) {
        LilithSDKWebApi.ILilithWebView webView = getWebView();
        if (webView == null) {
            return;
        }
        // With null data this stays null and the format inserts the text null inside quotes, so
        // the page gets the string 'null', not a JS null.
        String dataString = null;
        if (data != null) {
            dataString = escapeJsString(data.toString());
        }
        webView.llhLoadUrl(
                String.format(Locale.US, "javascript:window.lilithBridge.handleReceivers('%s', '%s')", escapeJsString(callId), dataString));
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the ones added for quotes and newlines are not doubled
        // again; e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public LilithSDKWebApi.ILilithWebView getWebView() {
        return webView;
    }
}
