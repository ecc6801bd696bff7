package com.galnotra.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Builds the SDK's dialogs and picks its region texts; also dresses the SDK's input fields.
 */
public class DialogFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The string resource named abroadName or domesticName; "" when there is none.
     */
    public static String getRegionText(Context context, boolean isForeign, String abroadName, String domesticName) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(isForeign ? abroadName : domesticName, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Tells the user of a failed request: the server's message, or the code when it sent none.
     */
    public static void showError(int code, String message, Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, TextUtils.isEmpty(message) ? String.valueOf(code) : message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the game's hidden system bars hidden while the dialog shows: the window is added
     * without focus and becomes focusable once shown. Call it before show(). The dialog's show
     * listener is taken for this, so a listener of the caller's own is passed here (or null).
     */
    public static void applyDialogStyle(Dialog dialog, final DialogInterface.OnShowListener listener) {
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                window.getDecorView().setSystemUiVisibility(BaseLoadingDialog.IMMERSIVE_FLAGS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                if (listener != null) {
                    listener.onShow(d);
                }
            }
        });
    }

    /**
     * The left icon of an input field; the other three drawables are kept.
     */
    public static void setLeftDrawable(EditText editText, int resId) {
        setCompoundDrawable(editText, 0, getDrawable(editText, resId));
    }

    /**
     * The right icon of an input field; the other three drawables are kept.
     */
    public static void setRightDrawable(EditText editText, int resId) {
        setCompoundDrawable(editText, 2, getDrawable(editText, resId));
    }

    /**
     * A text in place of the right icon; null removes the right drawable.
     */
    public static void setRightDrawable(EditText editText, EditTextStyle style) {
        setCompoundDrawable(editText, 2, style == null ? null : new TextDrawable(style));
    }

    /**
     * A text in place of the left icon, such as the area code of a phone field.
     */
    public static void applyStyle(EditText editText, EditTextStyle style) {
        setCompoundDrawable(editText, 0, style == null ? null : new TextDrawable(style));
    }

    /**
     * Sets the background and keeps the view's padding, which a new background would reset.
     */
    public static void setBackground(View view, Drawable background) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(left, top, right, bottom);
    }

    public static boolean isValidAccount(CharSequence account) {
        return PayErrorHandler.validateAccount(null, account);
    }

    public static boolean isValidName(CharSequence name) {
        return PayErrorHandler.checkName(null, name);
    }

    public static boolean isValidIdNumber(CharSequence idNumber) {
        return PayErrorHandler.checkIdNumber(null, idNumber);
    }

    private static Drawable getDrawable(EditText editText, int resId) {
        if (editText == null || resId == 0) {
            return null;
        }
        return editText.getContext().getResources().getDrawable(resId);
    }

    /**
     * index follows getCompoundDrawables: 0 left, 1 top, 2 right, 3 bottom.
     */
    private static void setCompoundDrawable(EditText editText, int index, Drawable drawable) {
        if (editText == null) {
            return;
        }
        Drawable[] drawables = editText.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        drawables[index] = drawable;
        editText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Draws an EditTextStyle's text as a compound drawable of the text's own size.
     */
    private static class TextDrawable extends Drawable {

        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextDrawable(EditTextStyle style) {
            text = style.text == null ? "" : style.text;
            paint.setTextSize(style.textSize);
            paint.setColor(style.textColor);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, bounds.left, baseline, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) Math.ceil(paint.measureText(text));
        }

        @Override
        public int getIntrinsicHeight() {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return (int) Math.ceil(metrics.descent - metrics.ascent);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
