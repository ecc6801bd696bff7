/*
 * Stand-in for Google's AdWords conversion tracking SDK's automated usage reporter (a downloaded
 * jar, not served by any registry): it keeps the conversion ids it was enabled for and prints
 * each one the first time, instead of reporting app usage.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdWordsAutomatedUsageReporter {
    public static final Set<String> enabledIds = new HashSet<String>();

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        if (enabledIds.add(conversionId)) {
            System.out.println("[adwords] automated usage reporting id=" + conversionId);
        }
    }
}
