/*
 * Asks a content provider at a fixed URI for the OAID through call("getOAID"), and returns it only
 * when the reply Bundle's code is 0. Every failure returns null: no provider, a null Bundle, a
 * nonzero or missing code, or an exception. When the provider sends a message it is logged.
 * getOaid does not check isOaidSupported itself.
 */
package com.galnotra.sdk;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * oaid(nubia)
 */
public final class OaidProvider implements OaidSource {

    @Override
    public OaidSource.OaidResult getOaid(Context context) {
        final Uri uri = Uri.parse("content://cn.nubia.identity/identity");

        try {
            Bundle  result;
            // Above API 17 a ContentProviderClient is acquired; a null client means no provider
            // answers this URI.
            if (android.os.Build.VERSION.SDK_INT > 17) {
                final ContentProviderClient contentProviderClient = context.getContentResolver().
                        acquireContentProviderClient(uri);
                if (contentProviderClient == null) {
                    return null;
                }
                try {
                    result = contentProviderClient.call("getOAID", null, null);
                } finally {
                    // ContentProviderClient.close exists from API 24, so older releases call
                    // release. The finally frees the client even if call throws.
                    if (Build.VERSION.SDK_INT >= 24) {
                        contentProviderClient.close();
                    } else {
                        contentProviderClient.release();
                    }
                }
            } else {
                result = context.getContentResolver().call(uri, "getOAID", null, null);
            }

            if (result == null) {
                return null;
            }

            // A missing code reads as -1 and counts as a failure.
            int code = result.getInt("code", -1);
            if (code != 0) {
                String message = result.getString("message");
                if (!TextUtils.isEmpty(message)){
                    SdkLogger.logError(message);
                }
                return null;
            }else {
                final OaidSource.OaidResult oaidResult = new OaidSource.OaidResult();
                oaidResult.oaid = result.getString("id");
                return oaidResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isOaidSupported(Context context) {
        // Supported only above API level 28.
        return android.os.Build.VERSION.SDK_INT > 28;
    }
}
