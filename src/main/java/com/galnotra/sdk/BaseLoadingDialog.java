package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The SDK's own dialogs. The dialog listens to its own show and dismiss; subclasses override
 * onShow and onDismiss and call super. A listener set from outside is called after them.
 * <p>
 * An immersive dialog keeps the game's hidden system bars hidden: it is added to the screen
 * without focus, takes the full-screen flags, and only then becomes focusable.
 */
public class BaseLoadingDialog extends Dialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {

    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public boolean immersive = false;

    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnDismissListener dismissListener;

    public BaseLoadingDialog(Context context, int theme) {
        super(context, theme);
        super.setOnShowListener(this);
        super.setOnDismissListener(this);
        initWindow(context);
    }

    /**
     * Runs from the constructor, before any subclass field initializer. An override that wants
     * the immersive window calls setImmersive(true) before super.initWindow.
     */
    public void initWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (!immersive || window == null) {
            super.show();
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Not focusable while being added, so showing the dialog does not bring the system bars
        // back.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Keeps the dialog's own listener in place; the given one runs after onShow. Passing the
     * dialog itself changes nothing.
     */
    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener == this ? null : listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener == this ? null : listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (showListener != null) {
            showListener.onShow(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
