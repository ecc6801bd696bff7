/*
 * Reports app events to Google AdWords conversion tracking. onCreateInSdk reads the conversion id
 * and the install, launch and purchase labels from SDK config. It reports the install conversion
 * and loads a per-action JSON table from assets. report and reportWithRevenue look each action up
 * in that table, and its flag bits decide whether a conversion, a remarketing hit or both are
 * sent. reportResume enables automated usage reporting, registers the launch intent's data as
 * referrer and reports the launch conversion. onCreateInSdk must run first: until it does,
 * reportConfig stays null and both report methods send nothing.
 */
package com.galnotra.sdk.base.report.adwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdwordsReporter extends Reporter {
    /**
     * Maps an action name to an object with an int "flag", an optional "label" and an optional
     * "params" array of renamed keys. It stays null when the asset is empty or is not valid JSON.
     */
    private JSONObject reportConfig;
    private String conversionId;
    private String installLabel;
    private String launchLabel;
    private String purchaseLabel;

    /**
     * These are bit masks, so flag 3 sends both a conversion and a remarketing hit.
     */
    private static final int FLAG_CONVERSION = 1;
    private static final int FLAG_REMARKETING = 2;

    @Override
    public void onCreateInSdk() {
        conversionId = AppUtils.getConfigValue(SdkContext.getInstance().getContext(), "lilith_sdk_adwords_conversion_id", String.class, null);
        installLabel = AppUtils.getConfigValue(SdkContext.getInstance().getContext(), "lilith_sdk_adwords_install_label", String.class, null);
        launchLabel = AppUtils.getConfigValue(SdkContext.getInstance().getContext(), "lilith_sdk_adwords_launch_label", String.class, null);
        purchaseLabel = AppUtils.getConfigValue(SdkContext.getInstance().getContext(), "lilith_sdk_adwords_purchase_label", String.class, null);
        // The install conversion is sent before the asset table is read. It passes false as the
        // last argument, where the other conversion calls pass true.
        reportInstallConversion();
        String config = AppUtils.readStringFromAssets(LilithSDK.getInstance().getApplication(), "lilith_sdk_adwords_report.json");
        if (!TextUtils.isEmpty(config)) {
            try {
                reportConfig = new JSONObject(config);
            } catch (JSONException e) {
                // On a parse failure reportConfig stays null, so every later report call returns
                // without sending.
                e.printStackTrace();
            }
        }
    }

    private void reportInstallConversion() {
        // The install conversion needs both the id and the install label.
        if (TextUtils.isEmpty(conversionId) || TextUtils.isEmpty(installLabel)) {
            return;
        }
        AdWordsConversionReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, installLabel, "0.00", false);
    }

    @Override
    public void report(String action, String ts, Map<String, String> otherParams) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (reportConfig != null && reportConfig.has(action)) {
            JSONObject config = reportConfig.optJSONObject(action);
            if (config.has("flag")) {
                int flag = config.optInt("flag");
                // In this path a conversion needs a "label" in the action's config. There is no
                // fallback label here, unlike reportWithRevenue.
                if ((flag & FLAG_CONVERSION) == FLAG_CONVERSION && config.has("label")) {
                    AdWordsConversionReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, config.optString("label"), "0.00", true);
                }
                if ((flag & FLAG_REMARKETING) == FLAG_REMARKETING) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("action_type", action);
                    if (config.has("params")) {
                        JSONArray paramNames = config.optJSONArray("params");
                        // Parameters are renamed by position: the i-th key in otherParams'
                        // iteration order is stored under params[i]. optString falls back to the
                        // original key. An empty key or an empty value still uses up an index, and
                        // the loop stops once i reaches the array length. For example, with names
                        // ["a","b"] and entries x=1, ""=2, y=3 in that order, only a=1 is sent.
                        if (paramNames != null && paramNames.length() > 0 && otherParams != null && otherParams.size() > 0) {
                            int i = 0;
                            for (String key : otherParams.keySet()) {
                                if (TextUtils.isEmpty(key)) {
                                    i++;
                                    continue;
                                }
                                String value = otherParams.get(key);
                                if (i >= paramNames.length()) {
                                    break;
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    params.put(paramNames.optString(i, key), value);
                                }
                                i++;
                            }
                        }
                    }
                    // The hit always carries action_type, even when no parameter was mapped.
                    AdWordsRemarketingReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, params);
                }
            }
        }
    }

    @Override
    public void reportWithRevenue(String action, String ts, String currency, double revenue, Map<String, String> otherParams) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (reportConfig != null && reportConfig.has(action)) {
            JSONObject config = reportConfig.optJSONObject(action);
            if (config.has("flag")) {
                int flag = config.optInt("flag");
                if ((flag & FLAG_CONVERSION) == FLAG_CONVERSION) {
                    // The label comes from the config entry when it has one. Otherwise "Purchase"
                    // falls back to the configured purchase label. With no label, no conversion is
                    // sent.
                    String label = null;
                    if (config.has("label")) {
                        label = config.optString("label");
                    } else if ("Purchase".equals(action)) {
                        label = purchaseLabel;
                    }
                    if (label != null) {
                        // The revenue is formatted with String.valueOf, so 4.99 becomes "4.99" and
                        // 5 becomes "5.0".
                        AdWordsConversionReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, label, String.valueOf(revenue), currency, true);
                    }
                }
                if ((flag & FLAG_REMARKETING) == FLAG_REMARKETING) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("action_type", action);
                    // value and currency are put before the mapped parameters. A mapped name of
                    // "value" or "currency" therefore overwrites them.
                    params.put("value", String.valueOf(revenue));
                    params.put("currency", currency);
                    if (config.has("params")) {
                        JSONArray paramNames = config.optJSONArray("params");
                        if (paramNames != null && paramNames.length() > 0 && otherParams != null && otherParams.size() > 0) {
                            int i = 0;
                            for (String key : otherParams.keySet()) {
                                if (TextUtils.isEmpty(key)) {
                                    i++;
                                    continue;
                                }
                                String value = otherParams.get(key);
                                if (i >= paramNames.length()) {
                                    break;
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    params.put(paramNames.optString(i, key), value);
                                }
                                i++;
                            }
                        }
                    }
                    AdWordsRemarketingReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, params);
                }
            }
        }
    }

    @Override
    public void reportResume(Bundle intent) {
        // Without a conversion id, nothing happens on resume, not even the launch conversion.
        if (TextUtils.isEmpty(conversionId)) {
            return;
        }
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(SdkContext.getInstance().getContext(), conversionId);
        // The bundle is expected to hold an Intent under "intent", and that Intent's data URI is
        // registered as the referrer.
        if (intent != null && intent.containsKey("intent")) {
            Intent ins = (Intent) intent.getParcelable("intent");
            AdWordsConversionReporter.registerReferrer(SdkContext.getInstance().getContext(), ins.getData());
        }
        // A launch conversion is sent on every resume while a launch label is configured.
        if (!TextUtils.isEmpty(launchLabel)) {
            AdWordsConversionReporter.reportWithConversionId(SdkContext.getInstance().getContext(), conversionId, launchLabel, "0.00", true);
        }
    }

    @Override
    public void onCreateInMain() {

    }

    @Override
    public void onDestroyInSdk() {

    }
}
