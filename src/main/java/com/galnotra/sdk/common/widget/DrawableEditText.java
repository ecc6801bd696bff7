/*
 * EditText whose compound drawables act as tap targets. When a touch ends, it is tested against
 * the padding strip that holds each drawable. Only directions switched on with setDirectionEnable
 * that actually hold a drawable are tested, and the listener decides whether the touch is
 * consumed.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An input field whose compound drawables can be clicked. Directions follow
 * getCompoundDrawables: 0 left, 1 top, 2 right, 3 bottom. Only the directions passed to
 * setDirectionEnable react.
 */
public class DrawableEditText extends EditText {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_TOP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_BOTTOM = 3;

    public interface OnDrawableClickListener {

        /**
         * @return true when the click was handled; the touch is then not passed on to the field
         */
        boolean onDrawableClick(View view, int direction, Drawable drawable);
    }

    /**
     * Indexed by the DIRECTION_ constants, which follow getCompoundDrawables order; all start
     * false, so no drawable reacts until enabled.
     */
    public final boolean[] enabledDirections = new boolean[4];

    public OnDrawableClickListener drawableClickListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An out-of-range direction is ignored; this method only ever sets a flag to true.
     */
    public void setDirectionEnable(int direction) {
        if (direction >= 0 && direction < enabledDirections.length) {
            enabledDirections[direction] = true;
        }
    }

    public void setDrawableClickListener(OnDrawableClickListener listener) {
        drawableClickListener = listener;
    }

    /**
     * The strip of the field that holds the drawable of that direction, in screen coordinates, so
     * it can be tested against MotionEvent.getRawX/getRawY.
     */
    public Rect getDrawableBounds(int direction) {
        Rect rect = getLocalDrawableBounds(direction);
        int[] location = new int[2];
        getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        return rect;
    }

    private Rect getLocalDrawableBounds(int direction) {
        int width = getWidth();
        int height = getHeight();
        switch (direction) {
            case DIRECTION_LEFT:
                return new Rect(0, 0, getCompoundPaddingLeft(), height);
            case DIRECTION_TOP:
                return new Rect(0, 0, width, getCompoundPaddingTop());
            case DIRECTION_RIGHT:
                // The strip's size is the compound padding, which covers the view padding, the
                // drawable and its drawable padding; width 300 with right compound padding 60
                // gives x from 240 to 300.
                return new Rect(width - getCompoundPaddingRight(), 0, width, height);
            case DIRECTION_BOTTOM:
                return new Rect(0, height - getCompoundPaddingBottom(), width, height);
            default:
                // An unknown direction gets an empty rect, which contains no point.
                return new Rect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is checked, so a press that starts elsewhere but lifts over a
        // drawable still counts as a click.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Directions are tried from 0 to 3, so a corner point in both the left and top strips
            // goes to the left drawable first; a false return lets later directions run.
            for (int direction = 0; direction < drawables.length; direction++) {
                if (!enabledDirections[direction] || drawables[direction] == null) {
                    continue;
                }
                if (getLocalDrawableBounds(direction).contains(x, y)
                        && drawableClickListener.onDrawableClick(this, direction, drawables[direction])) {
                    return true;
                }
            }
        }
        // Reached when nothing claimed the touch, which keeps the field's normal cursor and focus
        // handling.
        return super.onTouchEvent(event);
    }
}
