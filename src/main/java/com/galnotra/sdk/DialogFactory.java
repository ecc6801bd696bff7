package com.galnotra.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Builds the SDK's dialogs and picks its region texts.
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
}
