/*
 * Base for login buttons built from an inflated layout that holds an icon and a label. Each
 * constructor inflates the layout chosen by the subclass's getLayoutID into this LinearLayout and
 * keeps the image and text views. The chainable setIcon and setLabel then fill those views and do
 * nothing for a view the layout lacks.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

public abstract class CommonLoginButton extends LinearLayout {

    public ImageView icon;
    public TextView label;

    public CommonLoginButton(Context context) {
        super(context);
        // initView runs from this constructor, before any subclass field initialisers, so
        // getLayoutID and any initView override must not depend on subclass fields.
        initView(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置按钮左边的图标
     * @param drawable 图标
     * @return this
     */
    public CommonLoginButton setIcon(Drawable drawable) {
        // icon不为空时才设置
        if(icon != null) icon.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置按钮文案
     * @param text 文案内容
     * @return this
     */
    public CommonLoginButton setLabel(String text) {
        // 默认的控件是TextView
        if(label != null) label.setText(text);
        return this;
    }

    public void initView(Context context) {
        if(context == null) return;
        LayoutInflater.from(context).inflate(getLayoutID(), this);
        icon = findViewById(R.id.image);
        label = findViewById(R.id.text);
    }

    public abstract int getLayoutID();
}
