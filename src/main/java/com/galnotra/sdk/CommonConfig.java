/*
 * Reads two integer settings from ConfigStore and returns a fixed default whenever the stored
 * value is 0, so 0 is treated as unset.
 */
package com.galnotra.sdk;

import android.content.Context;

public class CommonConfig {
    public static int getHttpRetryCount() {
        Context context = AppContextProvider.getContext();
        // 读取http重试次数，未配置时默认为2
        int retryCount = ConfigStore.getInstance(context, null).getInt("Common_HttpRetryCount");
        if (retryCount == 0) {
            retryCount = 2;
        }

        return retryCount;
    }

    public static int getBusinessReportFrequency(String appId) {
        Context context = AppContextProvider.getContext();
        // With no context the default of 100 is returned without touching ConfigStore.
        if (context == null) {
            return 100;
        }

        int retryCount = ConfigStore.getInstance(AppContextProvider.getContext(), appId).getInt("Common_BusinessReportFrequency");
        if (retryCount == 0) {
            retryCount = 100;
        }

        return retryCount;
    }
}
