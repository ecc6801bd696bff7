/*
 * Selects the second login-button layout and, once it is inflated, centres the row's children
 * vertically.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnotra.sdk.R;

public class CommonLoginButton2 extends CommonLoginButton {

    public CommonLoginButton2(Context context) {
        super(context);
    }

    public CommonLoginButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        // The parent inflates first, so the gravity applies to the icon and label just added; this
        // runs during the base constructor.
        super.initView(context);
        // 内容垂直居中
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public int getLayoutID() {
        return R.layout.lilith_sdk_domestic_common_login_btn_2;
    }
}
