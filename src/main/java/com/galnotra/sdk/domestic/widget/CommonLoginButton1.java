/*
 * Selects the first login-button layout for CommonLoginButton and adds no behaviour of its own.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnotra.sdk.R;

public class CommonLoginButton1 extends CommonLoginButton {

    public CommonLoginButton1(Context context) {
        super(context);
    }

    public CommonLoginButton1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.lilith_sdk_domestic_common_login_btn_1;
    }
}
