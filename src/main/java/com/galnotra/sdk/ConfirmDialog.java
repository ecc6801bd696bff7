package com.galnotra.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A titled message with up to two buttons and a close mark. Each part shows only once it is set.
 * Clicks go to the listeners as 0 for the close mark, 1 for the left button and 2 for the right
 * one; the dialog stays open until the listener dismisses it.
 */
public class ConfirmDialog extends BaseLoadingDialog implements View.OnClickListener {

    public static final int BUTTON_CLOSE = 0;
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_RIGHT = 2;

    public interface ConfirmDialogListener {

        void onDialogButtonClick(ConfirmDialog dialog, int which);
    }

    public int type;

    public TextView titleView;
    public TextView messageView;
    public TextView closeView;
    public Button leftButton;
    public Button rightButton;

    public ConfirmDialogListener dialogListener;
    public ConfirmDialogListener leftListener;
    public ConfirmDialogListener rightListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.Lilith_SDK_Widget_Dialog);
        setContentView(R.layout.lilith_sdk_widget_confirm_dialog);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.confirm_title);
        messageView = (TextView) findViewById(R.id.confirm_message);
        closeView = (TextView) findViewById(R.id.confirm_close);
        leftButton = (Button) findViewById(R.id.confirm_left);
        rightButton = (Button) findViewById(R.id.confirm_right);
        closeView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * A tag of the caller's own, read back with getType in the listener.
     */
    public ConfirmDialog setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public ConfirmDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
        return this;
    }

    public ConfirmDialog setTitleText(int resId) {
        titleView.setText(resId);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    /**
     * Shows the close mark; a click on it reaches this listener with 0.
     */
    public ConfirmDialog setDialogListener(ConfirmDialogListener listener) {
        dialogListener = listener;
        closeView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setLeftButton(int resId, ConfirmDialogListener listener) {
        leftListener = listener;
        leftButton.setText(resId);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setRightButton(int resId, ConfirmDialogListener listener) {
        rightListener = listener;
        rightButton.setText(resId);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Centres the dialog at 80 % of the shorter screen side, so it keeps one size in both
     * orientations.
     */
    public void applyWindowStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            if (dialogListener != null) {
                dialogListener.onDialogButtonClick(this, BUTTON_CLOSE);
            }
        } else if (v == leftButton) {
            if (leftListener != null) {
                leftListener.onDialogButtonClick(this, BUTTON_LEFT);
            }
        } else if (v == rightButton) {
            if (rightListener != null) {
                rightListener.onDialogButtonClick(this, BUTTON_RIGHT);
            }
        }
    }
}
