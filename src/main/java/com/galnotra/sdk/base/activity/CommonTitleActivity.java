/*
 * Wraps each subclass screen in a shared frame made of a root, a title bar with left and right
 * buttons, a divider and a content area. onCreate picks the frame layout from the isFullscreen and
 * getContentLayoutParams hooks and finds its views. It then wires the buttons to onBackClicked and
 * onRightClicked, applies an optional scale passed in the intent and caches the resulting scale.
 * The setContentView overrides put a subclass's layout into the content area instead of replacing
 * the frame, and the back key always goes through onBackClicked.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

/**
 * 包含title的Activity.
 *
 */
public class CommonTitleActivity extends NotchActivity {
    /**
     * Intent extra holding a float factor that is multiplied into the root view's current scale.
     */
    public static final String APPENDED_SCALE = "appended_scale";

    public FrameLayout rootLayout;
    public FrameLayout titleLayout;
    public TextView titleText;
    public View divider;
    public FrameLayout contentLayout;
    public View leftButton;
    public View rightButton;

    /**
     * Cached scale of the root view; it stays 1 below API 11, where view scale is not available.
     */
    public float scaleX = 1f;
    public float scaleY = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewGroup.LayoutParams params = getContentLayoutParams();
        // Null params use the chosen layout as it is; non-null params apply only to the
        // non-fullscreen title layout, and fullscreen ignores them.
        if (params == null) {
            final int layout;
            if (!isFullscreen()) {
                // 非fullscreen
                layout = R.layout.lilith_sdk_dialog_activity_common_title;
            } else {
                // fullscreen
                layout = R.layout.lilith_sdk_dialog_activity_common_fullscreen;
            }
            // The super call is needed because this class's own setContentView puts views into
            // contentLayout, which has not been found yet.
            super.setContentView(layout);
        } else {
            if (!isFullscreen()) {
                // 非fullscreen
                final View root = LayoutInflater.from(this).inflate(R.layout.lilith_sdk_dialog_activity_common_title, null);
                super.setContentView(root, params);
            } else {
                // fullscreen
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            }
        }
        // A view missing from the chosen layout leaves its field null; only the buttons,
        // right-button visibility and margins check for that.
        rootLayout = (FrameLayout) findViewById(R.id.root);
        titleLayout = (FrameLayout) findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_text);
        divider = findViewById(R.id.divider);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRightClicked();
                }
            });
        }

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(CommonTitleActivity.APPENDED_SCALE)) {
            final float appendedScale = intent.getFloatExtra(CommonTitleActivity.APPENDED_SCALE, 1);
            // Example: a root scale of 1.0 and an extra of 0.8 give 0.8 on both axes; setScaleX
            // and setScaleY need API 11.
            if (rootLayout != null && Build.VERSION.SDK_INT >= 11) {
                float newScaleX = rootLayout.getScaleX() * appendedScale;
                float newScaleY = rootLayout.getScaleY() * appendedScale;
                rootLayout.setScaleX(newScaleX);
                rootLayout.setScaleY(newScaleY);
            }
        }
        // Runs after the extra is applied, so getScaleX and getScaleY report the combined scale.
        updateScale();
        setRightButtonVisibility(View.GONE);
        // Subclasses continue after this line in their own onCreate, so their background setting
        // wins.
        setRootBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    private void updateScale() {
        if (Build.VERSION.SDK_INT >= 11 && rootLayout != null) {
            scaleX = rootLayout.getScaleX();
            scaleY = rootLayout.getScaleY();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        final LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(layoutResID, null);
        setContentInternal(content, true);
    }

    @Override
    public void setContentView(View view) {
        setContentInternal(view, true);
    }

    private void setContentInternal(View view, boolean showTitle) {
        // Both overrides pass true, so title visibility here follows isTitleHidden.
        if (!showTitle || isTitleHidden()) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        // A null view only updates title visibility and keeps the current content.
        if (view == null) {
            return;
        }
        // Removing first makes each call replace the content instead of stacking views.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleResId(int stringResId) {
        titleText.setText(stringResId);
    }

    public void setTitleTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void setTitleBackground(Drawable drawable) {
        titleLayout.setBackgroundDrawable(drawable);
    }

    public void setTitleBackgroundResource(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    public void setTitleBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    public void setupNotchContent(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
    }

    public void setRootBackgroundResource(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setContentMargins(Rect margins) {
        if (margins == null || contentLayout == null) {
            return;
        }
        // The cast expects the content area to sit in a FrameLayout; match-parent params are used
        // when none are set yet.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = margins.left;
        params.topMargin = margins.top;
        params.rightMargin = margins.right;
        params.bottomMargin = margins.bottom;
        contentLayout.setLayoutParams(params);
    }

    /**
     * Read during onCreate, so overrides of these hooks cannot rely on state that is set later.
     */
    public boolean isFullscreen() {
        return false;
    }

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return null;
    }

    public boolean isTitleHidden() {
        return false;
    }

    public void onBackClicked() {
        // Calls the platform handler directly because onBackPressed below is final and redirects
        // here; calling it instead would loop.
        super.onBackPressed();
    }

    public void onRightClicked() {
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public final void onBackPressed() {
        onBackClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached scale from the root view after a configuration change.
        updateScale();
    }
}
