package com.galnotra.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client that BrowserView keeps installed; it hands progress and title to the client
 * that the owner set, if any.
 */
public class BrowserChromeClient extends WebChromeClient {
    public WebChromeClient wrappedClient;

    public void setWrappedClient(WebChromeClient client) {
        this.wrappedClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (wrappedClient != null) {
            wrappedClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedTitle(view, title);
        }
    }
}
