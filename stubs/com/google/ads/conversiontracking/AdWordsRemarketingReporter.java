/*
 * Stand-in for Google's AdWords conversion tracking SDK's remarketing reporter (a downloaded jar,
 * not served by any registry): it prints each remarketing event it would send, instead of
 * sending it.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        System.out.println("[adwords] remarketing id=" + conversionId + " " + customParameters);
    }
}
