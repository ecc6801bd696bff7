/*
 * Stand-in for Google's AdWords conversion tracking SDK (a downloaded jar, not served by any
 * registry): it keeps the last referrer and prints each conversion it would send, instead of
 * sending it.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {
    public static Uri referrer;

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        reportWithConversionId(context, conversionId, label, value, null, isRepeatable);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, String currencyCode, boolean isRepeatable) {
        System.out.println("[adwords] conversion id=" + conversionId + " label=" + label + " value=" + value
                + (currencyCode == null ? "" : " currency=" + currencyCode) + " repeatable=" + isRepeatable
                + (referrer == null ? "" : " referrer=" + referrer));
    }

    public static void registerReferrer(Context context, Uri uri) {
        if (uri != null) {
            referrer = uri;
        }
    }
}
