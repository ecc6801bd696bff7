/*
 * Shows a consent dialog that links to the terms and privacy pages and returns whether the user
 * agreed. initConfig resolves both page addresses, their titles and the current orientation.
 * initViews builds the message text, whose two clickable spans open those pages in the SDK browser
 * activity with that orientation. Confirm sets result 100001 with is_agree_state true, while
 * cancel and back finish without agreement.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolLoginDialogActivity extends BaseActivity implements View.OnClickListener {


    public LinearLayout protocolContentLayout;

    public Button cancelButton, confirmButton;

    public String termsUrl;

    public String privacyUrl;
    public String termsTitle;
    public String privacyTitle;

    public int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(isLandscape() ? R.layout.lilith_sdk_domestic_activity_protocol_login_land : R.layout.lilith_sdk_domestic_activity_protocol_login);

        initConfig();

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared on destroy and set on each resume, so the flag stays true from the first resume
        // until the activity is destroyed, pauses included.
        LilithSDK.getInstance().isShowingTermView = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        LilithSDK.getInstance().isShowingTermView = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns RESULT_CANCELED and is consumed here, so the key is not passed on to
            // the default handling.
            setResult(Activity.RESULT_CANCELED);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void initConfig() {
        // Turns the configuration orientation into the ActivityInfo constant passed to
        // startBrowserActivity, so the linked pages open in the same orientation. An undefined
        // orientation maps to UNSPECIFIED.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        // A configured address is used when present; an absent or empty value falls back to the
        // built-in default.
        termsUrl = AppUtils.getConfigValue(this, "lilith_sdk_protocol_terms_url", "https://www.game-studio.example/cn/termofservice.html");
        if (TextUtils.isEmpty(termsUrl)) {
            termsUrl = "https://www.game-studio.example/cn/termofservice.html";
        }

        privacyUrl = AppUtils.getConfigValue(this, "lilith_sdk_protocol_private_url", "https://www.game-studio.example/cn/privacy.html");
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "https://www.game-studio.example/cn/privacy.html";
        }

        // This check runs after the config lookups, so when it holds, both addresses are replaced
        // whatever the configuration says.
        if (SdkContext.getInstance().isShowOriProtocol()) {
            // switch to the alternate protocol addresses
            this.termsUrl = "https://www.partner-portal.example/termofservice.html";
            this.privacyUrl = "https://www.partner-portal.example/privacy";
        }

        termsTitle = getResources().getString(R.string.lilith_sdk_domestic_protocol_terms);

        privacyTitle = getResources().getString(R.string.lilith_sdk_domestic_protocol_policy);
    }

    private void initViews() {
        protocolContentLayout = (LinearLayout) findViewById(R.id.ll_domestic_protocol_content_1);
        protocolContentLayout.setVisibility(View.VISIBLE);

        cancelButton = (Button) findViewById(R.id.btn_protocol_cancle);
        confirmButton = (Button) findViewById(R.id.btn_protocol_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        TextView protocolContent = (TextView) findViewById(R.id.protocol_content);
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // The span offsets below are character indices into this text. 14 to 21 covers the line
        // break plus the first bracketed title, and 22 to 28 covers the second bracketed title, so
        // editing the text means recomputing them.
        spannable.append("继续游戏前，需要您阅读并同意\n《用户协议》及《隐私条款》");
        // Each span opens its page in the SDK browser with the title and orientation taken from
        // initConfig.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LilithSDK.getInstance().startBrowserActivity(ProtocolLoginDialogActivity.this, termsUrl, termsTitle, orientation);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LilithSDK.getInstance().startBrowserActivity(ProtocolLoginDialogActivity.this, privacyUrl, privacyTitle, orientation);
            }
        };

        spannable.setSpan(termsSpan, 14, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacySpan, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan termsResSpan = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        ForegroundColorSpan privacyResSpan = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannable.setSpan(termsResSpan, 14, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyResSpan, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        protocolContent.setMovementMethod(LinkMovementMethod.getInstance());
        protocolContent.setText(spannable);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button sets a result (100001 with is_agree_state true). Cancel finishes
        // without setting one, which leaves the default canceled result.
        if (view != cancelButton && view == confirmButton) {
            Intent intent = new Intent();
            intent.putExtra("is_agree_state", true);
            setResult(100001, intent);
        }
        finish();
    }
}
