package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.JsBridgeRegistry;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SdkInitializer;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VipWebViewClient;
import com.galnotra.sdk.WebReceiver;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticWebApi;

import java.util.List;

/**
 * As PageListener it receives page-finish and URL-override calls from VipWebViewClient; as
 * ILilithWebView it lets web API receivers ask it to load URLs.
 */
public class LilithVipActivity extends NotchActivity implements VipWebViewClient.PageListener, LilithSDKWebApi.ILilithWebView {
    public static final String TAG = "LilithVipActivity";
    public View header;
    public WebView webView;
    public View titleBarButtons;
    public ImageView exitButton;
    public View titleBar;
    public ProgressBar progressBar;
    /**
     * Set by loadVipPage and never cleared, so any later call returns without loading again.
     */
    public boolean loadStarted = false;
    /**
     * Receivers returned by UILessDomesticWebApi and added to the shared registry; kept so
     * onDestroy removes exactly this list. It stays null when the layout has no WebView.
     */
    public List<Pair<WebReceiver, String>> jsInterfaces;

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_vip_activity);

        // Runs before loadVipPage, which reads the primary manager from SdkContext to build the
        // query.
        SdkInitializer.initWithActivity(this);

        header = findViewById(R.id.lilith_sdk_vip_header);
        webView = (WebView) findViewById(R.id.lilith_sdk_vip_webview);
        titleBarButtons = findViewById(R.id.lilith_sdk_vip_titlebar_buttons);
        exitButton = (ImageView) findViewById(R.id.lilith_sdk_vip_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar = findViewById(R.id.lilith_sdk_vip_titlebar);
        progressBar = (ProgressBar) findViewById(R.id.lilith_sdk_vip_progress);

        // If the base URL is null or empty, loadVipPage returns and nothing is loaded.
        loadVipPage(ActionNames.ApiEndpoints.getVipBaseUrl());

        // config immersive status bar in DecorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Remote debugging of page contents is turned on only when the app is marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (webView != null) {
            VipWebViewClient client = new VipWebViewClient();
            client.setPageListener(this);
            webView.setWebViewClient(client);

            WebChromeClient chromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar is shown again when a new load reports under 100 while it is hidden,
                    // and hidden at 100. For example, reports of 30 and then 100 show the bar,
                    // move it to 30 and hide it.
                    if (newProgress < 100 && getProgressBar(LilithVipActivity.this).getVisibility() == ProgressBar.GONE) {
                        getProgressBar(LilithVipActivity.this).setVisibility(ProgressBar.VISIBLE);
                    }
                    // The animated setProgress overload exists only from Android N.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        getProgressBar(LilithVipActivity.this)
                                .setProgress(newProgress, true);
                    } else {
                        getProgressBar(LilithVipActivity.this).setProgress(newProgress);
                    }

                    if (newProgress >= 100) {
                        getProgressBar(LilithVipActivity.this).setVisibility(ProgressBar.GONE);
                    }
                }
            };
            webView.setWebChromeClient(chromeClient);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setLightTouchEnabled(false);
            settings.setSavePassword(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);

            // Pages may not read file: URLs, and on API 16 and later file pages may not reach
            // other files or origins.
            settings.setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            // On API 11 to 16 the platform adds these objects to the page's JavaScript; they are
            // removed here, and a failure is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Page script reaches this activity as LilithVipCallbackHelper; onBackPressed depends
            // on this exact name.
            webView.addJavascriptInterface(this, "LilithVipCallbackHelper");
            webView.addJavascriptInterface(JsBridgeRegistry.getJsBridgeObject(), JsBridgeRegistry.getJsBridgeName());
            // This activity is passed in twice, once for each parameter. The returned receivers go
            // into the shared registry here and are taken out in onDestroy.
            jsInterfaces = UILessDomesticWebApi.getInstance().getJsInterfaces(this, this);
            JsBridgeRegistry.addReceivers(jsInterfaces);
        }

    }

    private static ProgressBar getProgressBar(LilithVipActivity activity) {
        return activity.progressBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this step the shared registry would keep receivers that point at a destroyed
        // activity.
        if (jsInterfaces != null) {
            JsBridgeRegistry.removeReceivers(jsInterfaces);
        }

        SdkContext.getInstance().notifyStatusChanged();
        LLog.tr("vip_close");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every requested orientation is replaced with portrait. This matches isPortrait and the
        // orientation=portrait query value.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void loadVipPage(String baseUrl) {
        // The load runs at most once, and only when there is a non-empty base URL and a WebView.
        if (baseUrl == null || baseUrl.length() <= 0 || webView == null || loadStarted) {
            return;
        }

        loadStarted = true;

        String url = baseUrl + buildVipUrl();
        // the query carries the sdk token, so only the base url is logged
        LLog.d(TAG, baseUrl);
        webView.loadUrl(url);
    }

    private String buildVipUrl() {
        UserManager session = (UserManager)SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);

        AccountInfo accountInfo = session.getAccountInfo();

        String appId = AppUtils.getAppId(this);
        String sdkVersionName = AppUtils.getSDKVersionName(this);

        // For example, language "en" with country "US" gives "en_US"; an empty country gives just
        // "en".
        String locale = BaseActivity.locale.getLanguage() +
                (TextUtils.isEmpty(BaseActivity.locale.getCountry())?"":("_" + BaseActivity.locale.getCountry()));

        StringBuilder url = new StringBuilder();

        // With no account info, the query sends lilith_id=0 and an empty sdk_token.
        long lilithId = 0;
        String sdkToken = "";
        if (accountInfo != null) {
            lilithId = accountInfo.getLilithId();
            sdkToken = accountInfo.getSdkToken();
        }

        String roleId = "";
        String roleName = "";
        long guildId = 0;
        String guildName = "";
        long serverId = 0;
        String serverName = "";

        // With no role info, the ids are sent as 0 and the names as empty strings.
        RoleInfo roleInfo = session.getRoleInfo();
        if (roleInfo != null) {
            roleId = roleInfo.getRoleId();
            roleName = roleInfo.getRoleName();
            guildId = roleInfo.getGuidId();
            guildName = roleInfo.getGuidName();
            serverId = roleInfo.getServerId();
            serverName = roleInfo.getServerName();
        }

        // The query starts with "?", so the base URL must not carry a query of its own. Role,
        // guild and server names are passed through Uri.encode because they are free text; "My
        // Guild" becomes "My%20Guild".
        return url.append("?vip_sdk_version=").append(sdkVersionName)
                .append("&vip_sdk_platform=").append("android")
                .append("&locale=").append(locale)
                .append("&orientation=").append("portrait")
                .append("&lilith_id=").append(lilithId)
                .append("&sdk_token=").append(sdkToken)
                .append("&role_id=").append(Uri.encode(roleId))
                .append("&role_name=").append(Uri.encode(roleName))
                .append("&guild_id=").append(guildId)
                .append("&guild_name=").append(Uri.encode(guildName))
                .append("&server_id=").append(serverId)
                .append("&server_name=").append(Uri.encode(serverName))
                .append("&app_id=").append(appId).toString();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // After each finished page, window.lilith_native_webview is set so the page can tell it
        // runs inside this screen. void(0) keeps the javascript: URL from replacing the document.
        this.webView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // Only URLs that start with "jsbridge" are consumed. Others return false so the WebView
        // loads them as usual.
        if (url == null || url.startsWith("jsbridge") == false) {
            return false;
        }

        // Close needs an exact match, while the other commands match by prefix and may carry extra
        // text. Unknown jsbridge URLs still return true, so they are swallowed without effect.
        if (url.equals("jsbridge://lilith_vip_close")) {
            finish();
        } else if (url.startsWith("jsbridge://lilith_vip_show_title_bar")) {
            titleBar.setVisibility(View.VISIBLE);
        } else if (url.startsWith("jsbridge://lilith_vip_hide_title_bar")) {
            titleBar.setVisibility(View.GONE);
        } else if (url.startsWith("jsbridge://lilith_vip_show_exit_btn")) {
            titleBarButtons.setVisibility(View.VISIBLE);
        } else if (url.startsWith("jsbridge://lilith_vip_hide_exit_btn")) {
            titleBarButtons.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void llhLoadUrl(final String url) {
        // Receivers answer from the page's bridge thread; the page loads on the main thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void getGoBackResult(final boolean result) {
        if (!result) {
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calling super directly skips the override below; calling onBackPressed here
                    // would only ask the page again.
                    LilithVipActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks the page first: it calls window.lilith_native_router.goBack when that exists,
        // or else passes false, and sends the result to getGoBackResult.
        String js = "javascript:LilithVipCallbackHelper.getGoBackResult(" +
                "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false" +
                ");void(0);";
        webView.loadUrl(js);
    }

}
