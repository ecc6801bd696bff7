/*
 * A WebView with JavaScript, DOM storage and caches under the app's files directory turned on,
 * file access turned off, and some built-in JavaScript interfaces removed on older Android
 * versions. It keeps its own view and chrome clients and wraps any client set from outside inside
 * them, so its own clients stay installed. It also reports whether the page is scrolled to the
 * top, drops unmatched touch-up events and loads URLs posted from other threads.
 */
package com.galnotra.sdk.base.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.galnotra.sdk.BrowserChromeClient;
import com.galnotra.sdk.BrowserViewClient;
import com.galnotra.sdk.LilithSDKWebApi;

public class BrowserView extends WebView implements LilithSDKWebApi.ILilithWebView {
    /**
     * Told on every scroll change whether the view is at the top; may be null.
     */
    public ScrollTopListener scrollTopListener;
    public BrowserViewClient webViewClient;
    public BrowserChromeClient webChromeClient;
    /**
     * Set by a touch-down and cleared by the next touch-up; an up that finds it false is dropped.
     */
    public boolean touchDown = false;

    public BrowserView(Context context) {
        super(context);
        initSettings();
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    /**
     * Places the view over the page at the top-left corner, as wide as the WebView and the given
     * height in pixels; a null view is ignored.
     */
    public void addFullWidthView(View view, int height) {
        if (view != null) {
            @SuppressWarnings("deprecation")
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.FILL_PARENT,
                    height,
                    0, 0);
            addView(view, layoutParams);
        }
    }

    private void initSettings(){
        WebSettings settings = getSettings();
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Cache and database files go under the app's private files directory, in webcache and
        // localstorage.
        settings.setAppCachePath(getContext().getFilesDir() + "/webcache");
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir() + "/localstorage");
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	// On API 11 to 17, these system-added JavaScript interfaces are removed so page script
        	// cannot reach them.
        	removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Unlike the check above, this range stops below API 17; failures are caught and printed
        // so setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        		&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	try {
        	    removeJavascriptInterface("accessibility");
        	    removeJavascriptInterface("accessibilityTraversal");
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
        //for security
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	settings.setAllowFileAccessFromFileURLs(false);
        	settings.setAllowUniversalAccessFromFileURLs(false);
        }
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The internal clients are set through super because the overridden setters below only
        // wrap a client inside these.
        webViewClient = new BrowserViewClient();
        super.setWebViewClient(webViewClient);
        webChromeClient = new BrowserChromeClient();
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Fires on every scroll change, not only when the top is crossed: true when scrollY is 0,
        // false otherwise.
        if (getScrollY() == 0 && scrollTopListener != null) {
            scrollTopListener.onScrollTop(true);
        } else {
            if(scrollTopListener != null)
            {
                scrollTopListener.onScrollTop(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Before API 14, an unfocused view asks for focus on a down or an up.
        if (!hasFocus() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            requestFocus();
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown = true;
        } else if (action == MotionEvent.ACTION_UP) {
            // E.g. down then up passes both to the WebView; a second up with no down since the
            // last up returns false and never reaches the WebView.
            if (touchDown) {
                touchDown = false;
            } else {
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void llhLoadUrl(final String url) {
        // Receivers answer from the page's bridge thread; the view loads on its own thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    public void setOnScrollTopListener(ScrollTopListener listener) {
        scrollTopListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The internal client stays installed and receives the given one as its wrapped client;
        // what it forwards is decided in BrowserViewClient.
        webViewClient.setWrappedClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient.setWrappedClient(client);
    }

    /**
     * Set through setOnScrollTopListener to learn whether the page is at the top after each
     * scroll.
     */
    public interface ScrollTopListener {
        public void onScrollTop(boolean scrollTop);
    }
}
