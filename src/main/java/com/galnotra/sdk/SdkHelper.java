package com.galnotra.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Adds the common request fields (pack_name, app_id, game_id) before a request runs.
 */
public class SdkHelper {
    public final Context context;

    public SdkHelper(Context context) {
        this.context = context;
    }

    public void runWithParams(Map<String, String> params, Runnable request) {
        SdkContext.getInstance().fillMapParams(params);
        request.run();
    }
}
