package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.galnotra.sdk.base.BaseActivity;

/**
 * Keeps a screen's content clear of the display cutout: the safe layout is padded by the cutout
 * plus any extra padding, and the band around it takes the given colour.
 */
public class NotchActivity extends BaseActivity {
    public final Rect extraPadding = new Rect();

    public void setNotchPadding(Rect padding) {
        extraPadding.set(padding);
    }

    public void setupNotchContent(final ViewGroup safeLayout, int colorRes) {
        if (safeLayout == null) {
            return;
        }
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(colorRes));
        safeLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                Rect cutout = new Rect();
                if (Build.VERSION.SDK_INT >= 28) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        cutout.set(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                    }
                }
                view.setPadding(cutout.left + extraPadding.left, cutout.top + extraPadding.top,
                        cutout.right + extraPadding.right, cutout.bottom + extraPadding.bottom);
                return insets;
            }
        });
        safeLayout.requestApplyInsets();
    }
}
