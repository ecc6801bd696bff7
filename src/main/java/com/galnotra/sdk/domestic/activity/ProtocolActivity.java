/*
 * Shows the user protocol page. It sets the layout, swaps the logo and title according to
 * SdkContext flags and then starts a ProtocolLoader on this activity. The loader can reach the
 * content view through the static getProtocolContent accessor.
 */
package com.galnotra.sdk.domestic.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.ProtocolLoader;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.activity.CommonTitleActivity;

/**
 * User protocol page
 */
public class ProtocolActivity extends CommonTitleActivity {

    private TextView protocolContent;
    private TextView titleView;
    private ImageView logoView;

    public static TextView getProtocolContent(ProtocolActivity activity) {
        return activity.protocolContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_protocol);
        this.setNotchPadding(new Rect(0, 0, 0, 0));
        protocolContent = findViewById(R.id.protocol_content);
        titleView = findViewById(R.id.common_title);
        logoView = findViewById(R.id.common_logo);

        // When isShowLilith is false, the alternate logo and protocol title are used.
        if (!SdkContext.getInstance().isShowLilith()) {
            if (logoView != null) {
                logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }

            if (titleView != null) {
                titleView.setText(R.string.lilith_sdk_domestic_banana_protocol_title);
            }
        }

        // This runs after the brand swap, so the English title overrides the alternate title when
        // both flags apply.
        if (SdkContext.getInstance().isProtocolEnglish() && titleView != null) {
            titleView.setText(R.string.lilith_sdk_domestic_protocol_title_en);
        }
        // The loader starts last, after the views are found, so getProtocolContent returns the
        // view rather than null.
        new ProtocolLoader(this).start();

    }
}
