// Stand-in for the old Aliyun SLS Android SDK's ClientConfiguration (com.aliyun.sls.android.sdk),
// which no registry here serves. Holds the connection settings that LOGClient reads.
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {

    public enum NetworkPolicy {
        WWAN_OR_WIFI
    }

    /**
     * Only maxConcurrentRequest is read (as LOGClient's thread count); the timeouts, retry count,
     * caching and network policy are kept but never applied, unlike the real client's connections.
     */
    private int connectionTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;
    private boolean cachable = false;
    private NetworkPolicy connectType = NetworkPolicy.WWAN_OR_WIFI;

    public ClientConfiguration() {
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public void setCachable(boolean cachable) {
        this.cachable = cachable;
    }

    public void setConnectType(NetworkPolicy connectType) {
        this.connectType = connectType;
    }

    int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }
}
