/*
 * Entry point for host apps: initialization is forwarded to SlsInitManager, which requests an SLS
 * token and builds the logging clients. Uninit shuts down the ExecutorManager executor that token
 * refreshes run on.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

public class AliLogApplication{

    private static AliLogApplication instance;

    private AliLogApplication() {
    }

    public static AliLogApplication getInstance() {
        if (instance == null) {
            synchronized (AliLogApplication.class) {
                if (instance == null) {
                    instance = new AliLogApplication();
                }
            }
        }
        return instance;
    }

    /**
     * Arguments pass through unchanged; isLaunch selects the host that the token request is sent
     * to.
     */
    public void loggerSDKInit(Context context, String appid, String channelid, String uid, String lang,String sdk_version,boolean isDebug,boolean isLaunch){
        SlsInitManager.getInstance().init(context, appid, channelid,uid,lang, sdk_version,isDebug,isLaunch);
    }

    public void loggerUnInit() {
        ExecutorManager.getInstance().shutdown();
    }
}
