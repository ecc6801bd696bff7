/*
 * Shows its content as a fixed-size, centred panel with a white background, a visible title and
 * divider, and no right button. It also offers a loading dialog that can be shown and hidden from
 * any thread. Both dialog methods post to the main looper, so calls made in order from one thread
 * run in that order.
 */
package com.galnotra.sdk.base.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.LoadingDialog;

public class BaseDialogActivity extends CommonTitleActivity {

    /**
     * Holds only the latest dialog; showDialog dismisses the previous one before replacing it.
     */
    public LoadingDialog dialog;

    public void showDialog(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new LoadingDialog(BaseDialogActivity.this);
                // An empty or null message leaves the dialog's own default text in place.
                if (!TextUtils.isEmpty(message)) {
                    dialog.setMessage(message);
                }
                dialog.show();
            }
        });
    }

    public void hideDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {
        // Returning non-null params makes the parent inflate its title layout at this size, unless
        // the activity is fullscreen.
        final int width = getResources().getDimensionPixelSize(
                R.dimen.lilith_sdk_common_dialog_activity_width);
        final int height = getResources().getDimensionPixelSize(
                R.dimen.lilith_sdk_common_dialog_activity_height);
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because the setters below use views that the parent looks up in its
        // onCreate.
        super.onCreate(savedInstanceState);
        // White replaces the common background that the parent set in its own onCreate.
        this.setRootBackgroundColor(Color.WHITE);
        final int titleHeight = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_title_height);
        // A top margin equal to the title height starts the content under the title bar rather
        // than behind it.
        this.setContentMargins(new Rect(0, titleHeight, 0, 0));

        this.setDividerVisibility(View.VISIBLE);
        this.setRightButtonVisibility(View.GONE);
        this.setTitleVisibility(View.VISIBLE);
        this.setTitleTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.lilith_sdk_common_dialog_activity_title_size));
    }
}
