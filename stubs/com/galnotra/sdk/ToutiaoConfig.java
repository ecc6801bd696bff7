/*
 * Stand-in for the Toutiao (Ocean Engine) tracker's config (not served by any registry; the
 * callers import it from this package): it holds the settings that ToutiaoTracker.init is given.
 */
package com.galnotra.sdk;

public class ToutiaoConfig {
    public final String appId;
    public final String channel;
    public int reportMode;
    public boolean autoStart;
    public boolean abEnabled;
    public boolean playEnabled;

    public ToutiaoConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setReportMode(int reportMode) {
        this.reportMode = reportMode;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAbEnabled(boolean abEnabled) {
        this.abEnabled = abEnabled;
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }
}
