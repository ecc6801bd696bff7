/*
 * Process-wide holder for channel id, version and extra id, each starting as an empty string until
 * set. SlsInitManager writes the channel id and version during init, and
 * AliLogTrackInteriorManager writes the extra id in reportExtraId.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

public class AppInfoHolder {
    private static volatile AppInfoHolder instance;
    private String channelId = "";
    private String version = "";
    private String extraId = "";

    private static Context appContext;

    private AppInfoHolder() {
    }

    public static AppInfoHolder getInstance() {
        if (instance == null) {
            synchronized (AppInfoHolder.class) {
                if (instance == null) {
                    instance = new AppInfoHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Receives String.valueOf(sdk_version), so a null version is stored as the text "null".
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getExtraId() {
        return extraId;
    }
}
