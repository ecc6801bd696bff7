/*
 * Shows the same agreement layout, with a sentence whose terms and privacy parts are links that
 * open LilithSDK's browser activity. Construction first runs initConfig, which takes the
 * orientation from the current configuration and reads both URLs through AppUtils with built-in
 * addresses supplied. It then runs initView, which builds the text and starts the box unchecked.
 * The ProtocolView methods pass straight through to the checkbox.
 */
package com.galnotra.sdk.domestic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ProtocolView;
import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.AppUtils;

public class ProtocolWidgetNew extends LinearLayout implements ProtocolView {

    public CheckBox checkBox;
    public TextView textView;

    public Context context;

    public String termsUrl = "";
    public String termsText;
    public String privacyUrl = "";
    public String policyText;
    public int orientation;

    /**
     * This constructor runs initConfig, so the URL fields and orientation are set as with the
     * attribute constructor.
     */
    public ProtocolWidgetNew(Context context) {
        super(context);
        this.context = context;
        // Configuration is read before the view is built; later taps use termsUrl, privacyUrl and
        // orientation from it.
        initConfig();
        initView(context);
    }

    public ProtocolWidgetNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initConfig();
        initView(context);
    }

    private void initConfig() {
        // Maps the configuration's orientation to the matching ActivityInfo request constant for
        // the browser page; any other configuration value becomes SCREEN_ORIENTATION_UNSPECIFIED.
        int configOrientation = getResources().getConfiguration().orientation;
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Both URLs come from AppUtils.getConfigValue for their keys, with a built-in address
        // passed as the third argument, and replace the empty-string initial values.
        termsUrl = AppUtils.getConfigValue(context, "lilith_sdk_protocol_terms_url", "https://www.gamestudio.example/cn/termofservice.html");
        privacyUrl = AppUtils.getConfigValue(context, "lilith_sdk_protocol_private_url", "https://www.gamestudio.example/cn/privacy_policy.html");
    }

    private void initView(Context context) {
        termsText = getResources().getString(R.string.lilith_sdk_domestic_protocol_terms);
        policyText = getResources().getString(R.string.lilith_sdk_domestic_protocol_policy);

        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_widget_protocol, this);

        checkBox = findViewById(R.id.check_protocol);
        textView = findViewById(R.id.text_protocol);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // The literal prefix is seven characters long, and the fixed span offsets below depend on
        // that length.
        spannableBuilder.append("我已阅读并同意");
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span2), termsClickListener, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span3));
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span4), policyClickListener, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Calling setSpan on a span already attached by append moves it, so the clickable ranges
        // end up at these fixed offsets. 7 to 13 assumes a six-character span2, and 15 to 22
        // assumes a two-character span3 and a seven-character span4.
        spannableBuilder.setSpan(termsClickListener, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(policyClickListener, 15, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two colour span objects are needed because one span object covers only one range at a
        // time.
        ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        ForegroundColorSpan fontColor2 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableBuilder.setSpan(fontColor, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(fontColor2, 15, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The widget always starts unchecked, whatever state the inflated layout gives the box.
        checkBox.setChecked(false);
    }

    @Override
    public boolean getChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setProtocolActivityScale(float scale) {

    }

    /**
     * Field initialisers run after the LinearLayout constructor returns and before the rest of
     * each constructor body, so this listener already exists when initView attaches it.
     */
    public ClickableSpan termsClickListener = new ClickableSpan() {

        @Override
        public void onClick(View view) {
            // The cast requires the widget's context to be an Activity; any other context throws
            // ClassCastException on tap. The page gets the link's title string and the orientation
            // captured at construction.
            LilithSDK.getInstance().startBrowserActivity((Activity) context, termsUrl, termsText, orientation);
        }
    };

    public ClickableSpan policyClickListener = new ClickableSpan() {

        @Override
        public void onClick(View view) {
            LilithSDK.getInstance().startBrowserActivity((Activity) context, privacyUrl, policyText, orientation);
        }
    };
};
