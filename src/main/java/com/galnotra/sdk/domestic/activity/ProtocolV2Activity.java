/*
 * Shows a two-stage agreement screen for the terms of service and privacy policy and records the
 * user's answer. onCreate inflates a portrait or landscape layout. initConfig resolves the two
 * URLs, titles and orientation, and initViews wires four buttons and two tappable links; the EULA
 * version to store is then taken from the intent or from preferences. Accepting saves that version
 * and returns RESULT_OK. Declining saves -1, returns RESULT_CANCELED and broadcasts type 23. The
 * shared isShowingTermView flag on LilithSDK is true from onResume until onDestroy.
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
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolV2Activity extends BaseActivity implements View.OnClickListener {

    public static final int     STYLE_FIRST   = 1; // 第一种样式
    public static final int     STYLE_SECOND  = 2; // 第二种样式
    public static final String  KEY_PROTOCOL_STYLE = "protocol_style";
    public static final String  KEY_USE_CALLBACK = "protocol_use_callback";

    /**
     * Version written to preferences on acceptance; onCreate resolves it from the intent extra,
     * then the stored value, then -1.
     */
    public long                 eulaVersion;
    /**
     * ActivityInfo screen-orientation constant matching the current configuration, passed to
     * startBrowserActivity when either link is tapped.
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
     * commit() writes synchronously, so the value is stored before callers go on to finish(). If
     * SdkContext returns no preferences, nothing is saved and no error is raised.
     */
    private void saveEulaVersion(long version){
        SharedPreferences pref = SdkContext.getInstance().getSharedPreferences(
                ActionNames.PrefKeys.VERSION_NOTIFY, Context.MODE_PRIVATE);
        if (pref != null)
            pref.edit().putLong("eula_version", version).commit();
    }

    @Override
    public void onClick(View view) {
        // Cancel does not decline: it only swaps the summary layout for the detail layout. Refusal
        // happens only through the disagree button, or through back pressed while the detail
        // layout shows.
        if(view == cancelButton){
            summaryLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }else if(view == confirmButton || view == agreeButton){
            setResult(Activity.RESULT_OK);
            saveEulaVersion(eulaVersion);
            finish();
        }else if (view == disagreeButton){
            saveEulaVersion(-1L);
            setResult(Activity.RESULT_CANCELED);
            sendProtocolBroadcast();
            finish();
        }
    }

    private void initConfig() {
        // Square or undefined configurations fall through to SCREEN_ORIENTATION_UNSPECIFIED.
        int oredentation = getResources().getConfiguration().orientation;
        if(oredentation == Configuration.ORIENTATION_PORTRAIT)
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else if(oredentation == Configuration.ORIENTATION_LANDSCAPE)
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        String terms = AppUtils.getConfigValue(this, "lilith_sdk_protocol_terms_url",
                "https://www.sdk-vendor.example/cn/termofservice.html");
        // getConfigValue already takes a default, but a configured value that is present and empty
        // is replaced here as well.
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
        // When this flag is set, both URLs are replaced regardless of the configured values.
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
        // Starting with the summary visible is what onKeyDown and the cancel button rely on to
        // tell the first stage from the second.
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
                LilithSDK.getInstance().startBrowserActivity(ProtocolV2Activity.this, termsUrl, termsTitle, orientation);
            }
        };
        // policy
        ClickableSpan policy = new ClickableSpan()
        {
            @Override
            public void onClick(View view){
                LilithSDK.getInstance().startBrowserActivity(ProtocolV2Activity.this, privacyUrl, policyTitle, orientation);
            }
        };

        // Offsets are hard-coded against the sentence above: 46 to 52 (end exclusive) covers
        // 《用户协议》 at indexes 46–51, and 53 to 59 covers 《隐私条款》 at 53–58. Any edit to the text must
        // shift these numbers.
        style.setSpan(terms, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policy, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two span objects are needed because setSpan with an object already attached moves it
        // rather than adding a second range.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        style.setSpan(foregroundColorSpan, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpan2, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(style);
    }

    private void sendProtocolBroadcast() {
        // The action is the SDK directory name, so only receivers registered for that action get
        // the type 23 extra.
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 23);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resLayout = R.layout.lilith_sdk_domestic_activity_protocol_v2;
        // isLandscape comes from BaseActivity and selects between the two layout variants.
        if(isLandscape()){
            resLayout = R.layout.lilith_sdk_domestic_activity_protocol_v2_land;
        }

        // The layout must be set before initViews, because findViewById searches the inflated
        // content.
        setContentView(resLayout);
        initConfig();
        initViews();
        long lastKnownVersion = -1L;
        SharedPreferences pref = SdkContext.getInstance().getSharedPreferences(
                ActionNames.PrefKeys.VERSION_NOTIFY, Context.MODE_PRIVATE);
        if (pref != null && pref.contains("eula_version")) {
            lastKnownVersion = pref.getLong("eula_version", -1L);
        }
        // The precedence is intent extra, then stored value, then -1; for example, with no extra
        // and a stored 7, eulaVersion is 7.
        eulaVersion = getIntent().getLongExtra("eula_version", lastKnownVersion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LilithSDK.getInstance().isShowingTermView = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same two stages as the buttons: on the summary it reveals the detail
        // layout, and on the detail layout it acts as disagree. Returning true keeps the default
        // back handling from finishing without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(summaryLayout.getVisibility() == View.VISIBLE){
                summaryLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }else {
                saveEulaVersion(-1L);
                setResult(Activity.RESULT_CANCELED);
                sendProtocolBroadcast();
                finish();
            }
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
