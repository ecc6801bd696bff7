package com.galnotra.sdk;

import android.content.Context;
import android.widget.TextView;

/**
 * A spinner with a line of text under it. The back key cancels it unless setCancelable(false) is
 * called; a touch outside does not.
 */
public class LoadingDialog extends BaseLoadingDialog {

    public TextView messageView;

    public LoadingDialog(Context context) {
        this(context, false);
    }

    /**
     * Screens drawn over the full-screen game pass true, so the dialog keeps the system bars
     * hidden.
     */
    public LoadingDialog(Context context, boolean immersive) {
        super(context, R.style.Lilith_SDK_Widget_Loading_Dialog);
        setImmersive(immersive);
        setContentView(R.layout.lilith_sdk_widget_loading_dialog);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    public LoadingDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * View.VISIBLE, View.INVISIBLE or View.GONE for the text line.
     */
    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }
}
