package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client that BrowserView keeps installed; it hands the page events to the client that the
 * owner set, if any.
 */
public class BrowserViewClient extends WebViewClient {
    public WebViewClient wrappedClient;

    public void setWrappedClient(WebViewClient client) {
        this.wrappedClient = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (wrappedClient != null) {
            wrappedClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
