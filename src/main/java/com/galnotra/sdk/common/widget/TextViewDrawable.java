package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left compound drawable can be set and read on its own, keeping the others.
 */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null removes the left drawable.
     */
    public void setDrawableLeft(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public Drawable getDrawableLeft() {
        return getCompoundDrawables()[0];
    }
}
