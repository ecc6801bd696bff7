/*
 * Passes the vertical fling velocity from a GestureDetector to a WheelView. Horizontal velocity is
 * ignored.
 */
package com.galnotra.sdk;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galnotra.sdk.base.pickerview.lib.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.fling(velocityY);
        // Returning true marks the fling as consumed.
        return true;
    }
}
