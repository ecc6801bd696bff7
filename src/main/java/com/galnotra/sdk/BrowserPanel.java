/*
 * Wraps a BrowserView in a panel with a sliding title header, a load progress bar and an error
 * layout with a retry button. The constructor binds the views, hides the header, sets
 * region-specific texts and installs the page clients; loadUrl then drives the view. Page
 * callbacks update progress, the error state and the remembered URL, and slide the header back in
 * at each new page. Fling gestures call animateHeader, which uses the hiding, showing and locked
 * flags to keep header animations from overlapping.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnotra.sdk.base.web.BrowserView;

/**
 * 浏览器
 */
public class BrowserPanel {
    public static final String TAG = "SDKBrowser";
    public ScrollView scrollView;
    public BrowserView browserView;
    public TextView titleView;
    public View header;
    public View errorLayout;
    public TextView errorMessage;
    public Button retryButton;
    public String title;
    public String url;
    public ProgressBar progressBar;
    public ScrollView scrollContainer;
    /**
     * Set by a load error and cleared at each page start. It decides whether the error layout
     * survives onPageFinished and whether page titles go into the error text.
     */
    public boolean hasError;
    /**
     * hiding and showing are true while the matching header animation runs. Each one stops a
     * second animation in the same direction from starting.
     */
    public boolean hiding = false;
    public boolean showing = false;
    public GestureDetector gestureDetector;
    /**
     * While true, animateHeader does nothing.
     */
    public boolean locked = false;
    public boolean pageLoaded = false;

    public BrowserPanel(View root) {
        header = root.findViewById(R.id.layout_header);
        header.setVisibility(View.GONE);
        scrollContainer = (ScrollView) root.findViewById(R.id.layout_scroll);
        scrollView = scrollContainer;
        errorLayout = root.findViewById(R.id.layout_error);
        errorMessage = (TextView) errorLayout.findViewById(R.id.tv_error_msg);
        retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);

        titleView = (TextView) root.findViewById(R.id.tv_title);
        browserView = (BrowserView) root.findViewById(R.id.view_browser_view);

        progressBar = (ProgressBar) root.findViewById(R.id.view_loading_progress);
        progressBar.setMax(100);

        root.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);

        // Each label takes its abroad or its domestic string key, depending on
        // SdkContext.isForeign.
        titleView.setText(DialogFactory.getRegionText(SdkContext.getInstance().getContext(), SdkContext.getInstance().isForeign(),
                "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading"));
        errorMessage.setText(DialogFactory.getRegionText(SdkContext.getInstance().getContext(), SdkContext.getInstance().isForeign(),
                "lilith_sdk_abroad_err_connection", "lilith_sdk_domestic_err_connection"));
        retryButton.setText(DialogFactory.getRegionText(SdkContext.getInstance().getContext(), SdkContext.getInstance().isForeign(),
                "lilith_sdk_abroad_retry", "lilith_sdk_domestic_retry"));

        this.gestureDetector = new GestureDetector(browserView.getContext(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    // A downward fling (positive velocityY) brings the header back and an upward
                    // one hides it. Zero velocity does nothing, and returning false leaves the
                    // event unconsumed.
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (velocityY > 0) {
                            animateHeader(false);
                        } else if (velocityY < 0) {
                            animateHeader(true);
                        }
                        return false;
                    }
                });

        this.browserView.setOnScrollTopListener(new BrowserView.ScrollTopListener() {
            @Override
            public void onScrollTop(boolean top) {
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL recorded there is nothing to reload, so the error layout stays up.
                if (url == null) {
                    setErrorVisibility(View.VISIBLE);
                } else {
                    setErrorVisibility(View.GONE);
                    browserView.reload();
                }
            }
        });

        setupClients();
    }

    private void setErrorVisibility(int visibility) {
        errorLayout.setVisibility(visibility);
    }


    /**
     * Does nothing while locked. A hide needs the page scrolled past the header height, the header
     * visible or sliding in, and no hide already running. A show needs the header gone or sliding
     * out, and no show already running.
     */
    private void animateHeader(boolean hide) {
        View headerView = header;
        int headerHeight = headerView.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);
        if (locked) {
            return;
        }
        TranslateAnimation animation;
        Animation.AnimationListener listener;

        if (hide) {
            // For example, with a 48 px header, scrollY 48 returns here and scrollY 49 lets the
            // hide go on.
            if (scrollView.getScrollY() <= headerHeight) {
                return;
            }
            if (headerView.getVisibility() != View.VISIBLE && !showing) {
                return;
            }

            if (hiding) {
                return;
            }
            // Moves the header from its place to one header height above over 400 ms. Fill-after
            // holds it there until onAnimationEnd sets GONE.
            animation = new TranslateAnimation(0, 0, 0, -headerHeight);
            animation.setFillBefore(true);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            animation.setDuration(400L);
            listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    header.setVisibility(View.GONE);
                    showing = false;
                    hiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    hiding = true;

                }
            };
        } else {
            if (headerView.getVisibility() != View.GONE && !hiding) {
                return;
            }
            if (showing) {
                return;
            }
            // Starts one header height above and ends at the header's place. VISIBLE is set in
            // onAnimationStart so the bar is drawn as it slides in.
            animation = new TranslateAnimation(0, 0, -headerHeight, 0);
            animation.setFillBefore(true);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            animation.setDuration(400L);
            listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    showing = false;
                    hiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    showing = true;
                    header.setVisibility(View.VISIBLE);
                }
            };
        }

        animation.setAnimationListener(listener);
        headerView.startAnimation(animation);
    }


    public void destroy() {
        this.browserView.destroy();
    }

    public void loadUrl(String url) {
        if (url != null) {
            this.url = url;
            this.browserView.loadUrl(url);
        }
    }

    /**
     * Locking hides the header at once, without animation. Unlocking only lifts the block and
     * leaves the header hidden until the next show.
     */
    public void setLocked(boolean lock) {
        if (lock) {
            locked = true;
            header.setVisibility(View.GONE);
        } else {
            locked = false;
        }
    }

    /**
     * A null title is ignored. A non-null one keeps onReceivedTitle from replacing the header text
     * unless a load fails; returns this for chaining.
     */
    public BrowserPanel setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
            this.title = title;
        }
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public BrowserView getBrowserView() {
        return browserView;
    }

    /**
     * Returns true when it stepped back in history, and false when there was no earlier entry.
     */
    public boolean goBack() {
        if (browserView.canGoBack()) {
            browserView.goBack();
            return true;
        }
        return false;
    }

    public void setupClients() {
        this.browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hasError was cleared at page start, so the error layout stays up only if
                // onReceivedError fired during this load.
                if (!hasError) {
                    setErrorVisibility(View.GONE);
                }
                progressBar.setVisibility(View.INVISIBLE);
                pageLoaded = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only URLs that start with http, https included, are kept for retry; other
                // schemes keep the previous URL.
                if (url.startsWith("http")) {
                    BrowserPanel.this.url = url;
                }
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // Resetting the flags drops state left by the earlier page. If the header is gone,
                // its stale animation is cleared and it slides back in.
                hasError = false;
                hiding = false;
                showing = false;
                if (header.getVisibility() == View.GONE) {
                    header.clearAnimation();
                    animateHeader(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.INVISIBLE);
                hasError = true;
                setErrorVisibility(View.VISIBLE);
            }

        });
        this.browserView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100, which matches the maximum the constructor gives
                // the bar.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the header text only when setTitle was never given a
                // title or the load failed. On failure the title also becomes the error message.
                if (hasError || BrowserPanel.this.title == null) {
                    titleView.setText(title);
                }

                if (hasError) {
                    errorMessage.setText(title);
                }
            }
        });
    }
}
