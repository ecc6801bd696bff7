/*
 * Stand-in for the Kuaishou ad-conversion SDK's config (not served by any registry; the callers
 * import it from this package): it holds the settings that KuaishouAction.init is given.
 */
package com.galnotra.sdk;

import android.content.Context;

public class KuaishouConfig {
    public final Context context;
    public final String appId;
    public final String appName;
    public final String channel;
    public final boolean debug;

    public KuaishouConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.channel = builder.channel;
        this.debug = builder.debug;
    }

    public static class Builder {
        public final Context context;
        public String appId;
        public String appName;
        public String channel;
        public boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public static Builder newBuilder(Context context) {
            return new Builder(context);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public KuaishouConfig build() {
            return new KuaishouConfig(this);
        }
    }
}
