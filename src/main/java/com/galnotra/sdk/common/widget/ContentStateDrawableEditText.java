package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A DrawableEditText that shows whether its content is valid. The state is the view's activated
 * state, so selector drawables and backgrounds pick their look with state_activated.
 */
public class ContentStateDrawableEditText extends DrawableEditText {

    public ContentStateDrawableEditText(Context context) {
        super(context);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentValid(boolean valid) {
        setActivated(valid);
    }
}
