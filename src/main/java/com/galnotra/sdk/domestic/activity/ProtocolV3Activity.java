/*
 * Shows a two-stage agreement screen for the terms of service and privacy policy, with two exit
 * paths chosen by the isFormInitTag intent extra. Outside that flow, accepting saves the resolved
 * EULA version to preferences and returns RESULT_OK, while declining saves -1 and returns
 * RESULT_CANCELED. Inside it, accepting stores the current time in SpStore and broadcasts type 45,
 * with no result or preference written. Declining broadcasts type 23 on both paths. The
 * isShowingTermView flag on LilithSDK is true from onResume until onDestroy.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.SpStore;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolV3Activity extends BaseActivity implements View.OnClickListener {

    public static final int     STYLE_FIRST   = 1;   // 第一种样式
    public static final int     STYLE_SECOND  = 2;   // 第二种样式
    public static final String  KEY_PROTOCOL_STYLE = "protocol_style";
    public static final String  KEY_USE_CALLBACK = "protocol_use_callback";
    /**
     * Set only in initConfig from the "isFormInitTag" extra, which defaults to false. It selects
     * between the result-and-preference path and the SpStore-and-broadcast path.
     */
    public boolean isFormInit = false;

    /**
     * Resolved in onCreate from the intent extra, then the stored value, then -1. It is used only
     * when isFormInit is false.
     */
    public long                 eulaVersion;
    /**
     * ActivityInfo constant matching the current configuration, handed to startBrowserActivity for
     * both links.
     */
    public int                  orientation;
    public LinearLayout         summaryLayout;
    public LinearLayout         detailLayout;
    public Button               cancelButton;
    public Button               confirmButton;
    public Button               disagreeButton;
    public Button               agreeButton;
    public String               termsTitle;
    public String               policyTitle;
    public String               termsUrl;
    public String               privacyUrl;

    /**
     * commit() writes synchronously before callers call finish(). If no preferences object is
     * returned, nothing is stored.
     */
    private void saveEulaVersion(long version){
        SharedPreferences pref = SdkContext.getInstance().getSharedPreferences(
                ActionNames.PrefKeys.VERSION_NOTIFY, Context.MODE_PRIVATE);
        if (pref != null)
            pref.edit().putLong("eula_version", version).commit();
    }

    @Override
    public void onClick(View view) {
        // Cancel only moves from the summary layout to the detail layout; it neither saves nor
        // sets a result.
        if(view == cancelButton){
            summaryLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }else if(view == confirmButton || view == agreeButton){
            // In the init flow no activity result is set, so the caller learns of acceptance only
            // through the type 45 broadcast and the stored time.
            if(!isFormInit){
                setResult(Activity.RESULT_OK);
                saveEulaVersion(eulaVersion);
            }else{
                 // The value stored is epoch milliseconds from System.currentTimeMillis().
                 SpStore.getInstance().putLong("IS_SHOWED_PROTOCOL_TIME",
                        System.currentTimeMillis());

                sendInitBroadcast();
            }
            finish();
        }else if (view == disagreeButton){
            // The -1 preference and RESULT_CANCELED apply only outside the init flow, but the type
            // 23 broadcast below is sent in both cases.
            if (!isFormInit){
                saveEulaVersion(-1L);
                setResult(Activity.RESULT_CANCELED);
            }

            sendProtocolBroadcast();
            finish();
        }
    }

    private void initConfig() {
        // Read before anything else in initConfig, since onClick and onKeyDown consult it on every
        // accept or decline.
        isFormInit = getIntent().getBooleanExtra("isFormInitTag", false);
        int oredentation = getResources().getConfiguration().orientation;
        // Square or undefined configurations map to SCREEN_ORIENTATION_UNSPECIFIED.
        if(oredentation == Configuration.ORIENTATION_PORTRAIT)
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else if(oredentation == Configuration.ORIENTATION_LANDSCAPE)
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        String terms = AppUtils.getConfigValue(this, "lilith_sdk_protocol_terms_url",
                "https://www.sdk-vendor.example/cn/termofservice.html");
        // Besides the default passed to getConfigValue, an empty configured value is also
        // replaced.
        if(TextUtils.isEmpty(terms)){
            terms = "https://www.sdk-vendor.example/cn/termofservice.html";
        }
        termsUrl = terms;
        String privacy = AppUtils.getConfigValue(this, "lilith_sdk_protocol_private_url",
                "https://www.sdk-vendor.example/cn/privacy.html");
        if(TextUtils.isEmpty(privacy)){
            privacy = "https://www.sdk-vendor.example/cn/privacy.html";
        }
        privacyUrl = privacy;

        boolean isShowOriProtocol = SdkContext.getInstance().isShowOriProtocol();
        // This flag overrides both configured URLs.
        if(isShowOriProtocol){
            termsUrl = "https://www.partner.example/termofservice.html";
            privacyUrl = "https://www.partner.example/privacy";
        }

        termsTitle = getResources().getString(R.string.lilith_sdk_domestic_protocol_terms);
        policyTitle = getResources().getString(R.string.lilith_sdk_domestic_protocol_policy);
    }

    private void initViews() {
        summaryLayout = (LinearLayout)findViewById(R.id.ll_domestic_protocol_content_1);
        detailLayout = (LinearLayout)findViewById(R.id.ll_domestic_protocol_content_2);
        // The summary must start visible, because cancel and back use its visibility to decide
        // which stage the user is in.
        summaryLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);

        cancelButton = (Button)findViewById(R.id.btn_protocol_cancle);
        confirmButton = (Button)findViewById(R.id.btn_protocol_confirm);
        disagreeButton = (Button)findViewById(R.id.btn_protocol_noagree);
        agreeButton = (Button)findViewById(R.id.btn_protocol_agree);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        TextView tvContent = (TextView) findViewById(R.id.protocol_content);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用前，请务必阅读我们的《用户协议》和《隐私条款》。");

        // protocal
        ClickableSpan terms = new ClickableSpan()
        {
            @Override
            public void onClick(View view){
                LilithSDK.getInstance().startBrowserActivity(ProtocolV3Activity.this, termsUrl, termsTitle, orientation);
            }
        };
        // policy
        ClickableSpan policy = new ClickableSpan()
        {
            @Override
            public void onClick(View view){
                LilithSDK.getInstance().startBrowserActivity(ProtocolV3Activity.this, privacyUrl, policyTitle, orientation);
            }
        };

        // Offsets match the fixed sentence above: 46 to 52 (end exclusive) spans 《用户协议》 at 46–51,
        // and 53 to 59 spans 《隐私条款》 at 53–58. Changing the text requires recomputing them.
        style.setSpan(terms, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policy, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A span object attached twice would be moved, so each range needs its own color span.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        style.setSpan(foregroundColorSpan, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpan2, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan callbacks to fire.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(style);
    }

    private void sendProtocolBroadcast() {
        // Broadcast action is the SDK directory name, with extra type 23; it is sent on every
        // decline, in or out of the init flow.
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 23);
        sendBroadcast(intent);
    }

    private void sendInitBroadcast() {
        // Same action as the decline broadcast but with type 45; it is sent only on accept in the
        // init flow.
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 45);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both variants are the protocol_v2 layouts; isLandscape from BaseActivity picks between
        // them.
        int resLayout = R.layout.lilith_sdk_domestic_activity_protocol_v2;
        if(isLandscape()){
            resLayout = R.layout.lilith_sdk_domestic_activity_protocol_v2_land;
        }

        // setContentView must run before initViews, whose findViewById calls need the inflated
        // layout.
        setContentView(resLayout);
        initConfig();
        initViews();
        long lastKnownVersion = -1L;
        SharedPreferences pref = SdkContext.getInstance().getSharedPreferences(
                ActionNames.PrefKeys.VERSION_NOTIFY, Context.MODE_PRIVATE);
        if (pref != null && pref.contains("eula_version")) {
            lastKnownVersion = pref.getLong("eula_version", -1L);
        }
        // For example, with no extra and no stored key, eulaVersion is -1.
        eulaVersion = getIntent().getLongExtra("eula_version", lastKnownVersion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LilithSDK.getInstance().isShowingTermView = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the summary opens the detail layout. Back on the detail screen acts as
            // disagree: outside the init flow it saves -1 and returns RESULT_CANCELED, and it
            // sends type 23 either way.
            if(summaryLayout.getVisibility() == View.VISIBLE){
                summaryLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }else {
                if (!isFormInit){
                    saveEulaVersion(-1L);
                    setResult(Activity.RESULT_CANCELED);
                }
                sendProtocolBroadcast();
                finish();
            }
            // Consuming the key keeps the default back behaviour from finishing the activity
            // without the steps above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        LilithSDK.getInstance().isShowingTermView = true;
    }
}
