/*
 * Forwards two WebViewClient hooks to one optional listener set by setPageListener. A finished
 * load runs the default handling first and then the listener. A URL override asks the listener
 * first and falls back to WebViewClient's own answer when there is no listener or it declines.
 */
package com.galnotra.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the VIP page: page loads and URL overrides are handed to the page's listener.
 */
public class VipWebViewClient extends WebViewClient {

    public interface PageListener {
        void onPageFinished(WebView webView, String url);

        boolean shouldOverrideUrl(WebView webView, String url);
    }

    public PageListener pageListener;

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A listener that returns true claims the URL, so the WebView does not load it.
        if (pageListener != null && pageListener.shouldOverrideUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
