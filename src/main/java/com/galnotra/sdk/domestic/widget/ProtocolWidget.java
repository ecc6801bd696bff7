/*
 * Shows an agreement checkbox next to a sentence built from four string resources, where the
 * second and fourth parts are clickable links. The checkbox state is exposed through the
 * ProtocolView methods. A tapped link opens ProtocolV2Activity for a result with request code
 * REQUEST_PROTOCOL, which the hosting activity receives. The text is built once, during
 * construction.
 */
package com.galnotra.sdk.domestic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.ProtocolView;
import com.galnotra.sdk.R;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;

public class ProtocolWidget extends LinearLayout implements ProtocolView {

    /**
     * The request code the host activity sees in onActivityResult after a link opens the protocol
     * page.
     */
    public static final int REQUEST_PROTOCOL = 100;

    public CheckBox checkBox;
    public TextView textView;
    public float scale;

    public ProtocolWidget(Context context) {
        super(context);
        initView(context);
    }

    public ProtocolWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_widget_protocol, this);

        checkBox = findViewById(R.id.check_protocol);
        textView = findViewById(R.id.text_protocol);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span1));
        // Each clickable part gets its own ProtocolSpan instance, and both open the same page.
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span2), new ProtocolSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span3));
        spannableBuilder.append(getContext().getString(R.string.lilith_sdk_domestic_widget_protocol_span4), new ProtocolSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        scale = 1.0f;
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
        // Only stored in scale, which initView sets to 1.0.
        this.scale = scale;
    }

    public class ProtocolSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Context context = getContext();
            // Only an Activity can start another activity for a result, so with any other context
            // a tap does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ProtocolV2Activity.class);
                intent.putExtra("protocol_style", 1);
                activity.startActivityForResult(intent, REQUEST_PROTOCOL);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the links in blue with no underline, applied each time the span is drawn.
            ds.setColor(getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue));
            ds.setUnderlineText(false);
        }
    }
}
