package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

/**
 * Keeps a screen's content clear of the display cutout: the safe layout is padded by the cutout
 * plus any extra padding, and the band around it takes the given colour.
 */
public class NotchActivity extends BaseActivity {
    /**
     * The pages that open SDK screens, by the "from" code they pass, for the page trace logs.
     */
    public static final String[] PAGE_NAMES = {
            "qrcode", "prepay", "game", "bind", "bind_phone", "notice", "login", "diagnose",
    };

    public final Rect extraPadding = new Rect();

    public static String getPageName(int from) {
        return from >= 0 && from < PAGE_NAMES.length ? PAGE_NAMES[from] : String.valueOf(from);
    }

    public void setNotchPadding(Rect padding) {
        extraPadding.set(padding);
    }

    /**
     * Whether the screen is laid out for portrait; subclasses decide for their layouts.
     */
    public boolean isPortrait() {
        return !isLandscape();
    }

    public boolean isPortraitLayout() {
        return !isLandscape();
    }

    public void setTitleRes(int titleRes) {
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(titleRes);
        }
    }

    public void setCloseVisibility(int visibility) {
        View close = findViewById(R.id.ib_back);
        if (close != null) {
            close.setVisibility(visibility);
        }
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
