package com.galnotra.sdk;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galnotra.sdk.common.util.AppUtils;

/**
 * Asks a new player to accept the terms and the privacy policy before the first login. Both
 * titles open their page in the SDK browser. The only way on is the agree button, which reaches
 * the listener with 2; back and outside touches do nothing.
 */
public class ProtocolDialog extends ConfirmDialog {

    public Activity activity;

    public String termsUrl;
    public String privacyUrl;

    public ProtocolDialog(Activity activity, ConfirmDialogListener listener) {
        super(activity);
        this.activity = activity;
        // A configured value, if present, replaces the built-in default for each key.
        termsUrl = AppUtils.getConfigValue(activity, ActionNames.ConfigKeys.PROTOCOL_TERMS_URL,
                "https://www.gamestudio.example/cn/termofservice.html");
        privacyUrl = AppUtils.getConfigValue(activity, ActionNames.ConfigKeys.PROTOCOL_PRIVACY_URL,
                "https://www.gamestudio.example/cn/privacy_policy.html");

        setCancelable(false);
        setTitleText(R.string.lilith_sdk_widget_protocol_dialog_title);
        setRightButton(R.string.lilith_sdk_widget_protocol_dialog_agree, listener);

        final String termsTitle = activity.getString(R.string.lilith_sdk_domestic_protocol_terms);
        final String policyTitle = activity.getString(R.string.lilith_sdk_domestic_protocol_policy);
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(activity.getString(R.string.lilith_sdk_widget_protocol_dialog_prefix));
        message.append(activity.getString(R.string.lilith_sdk_domestic_widget_protocol_span2), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LilithSDK.getInstance().startBrowserActivity(ProtocolDialog.this.activity, termsUrl, termsTitle);
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append(activity.getString(R.string.lilith_sdk_widget_protocol_dialog_and));
        message.append(activity.getString(R.string.lilith_sdk_domestic_widget_protocol_span4), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LilithSDK.getInstance().startBrowserActivity(ProtocolDialog.this.activity, privacyUrl, policyTitle);
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(message);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        applyWindowStyle();
    }
}
