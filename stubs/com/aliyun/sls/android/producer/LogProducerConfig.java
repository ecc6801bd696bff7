// Stand-in for the Aliyun SLS Android producer's LogProducerConfig
// (com.aliyun.sls.android.producer), which no registry here serves (nor its native library).
// Written from this project's calls: where the logs go (endpoint, project, logstore), the
// credentials, the topic and tags, and the batching limits that LogProducerClient reads when it
// sends. The persistence and thread settings are kept but not used: this stand-in buffers in
// memory on one sender thread.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {

    private final Context context;
    private String endpoint;
    private String project;
    private String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * Kept but never read: a send here checks only the key id and secret, while the real producer
     * passes this security token along with its requests when one is set.
     */
    private String securityToken;
    private String topic = "";
    private final Map<String, String> tags = new LinkedHashMap<String, String>();
    private int packetLogBytes = 1024 * 1024;
    private int packetLogCount = 1024;
    private int packetTimeout = 3000;
    private int maxBufferLimit = 64 * 1024 * 1024;
    private int sendThreadCount = 1;
    private int persistent;
    private String persistentFilePath;
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;
    /**
     * Kept but never read, so logs here are never dropped for being late, as the real producer can
     * do when this is set.
     */
    private int dropDelayLog;
    private int dropUnauthorizedLog;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
            String accessKeyId, String accessKeySecret, String securityToken) {
        this.context = context;
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
            String accessKeyId, String accessKeySecret) {
        this(context, endpoint, project, logstore, accessKeyId, accessKeySecret, null);
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public synchronized void setProject(String project) {
        this.project = project;
    }

    public synchronized void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public synchronized void setTopic(String topic) {
        this.topic = topic;
    }

    public synchronized void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
        this.maxBufferLimit = maxBufferLimit;
    }

    public void setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String persistentFilePath) {
        this.persistentFilePath = persistentFilePath;
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
        this.persistentForceFlush = persistentForceFlush;
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
        this.persistentMaxFileCount = persistentMaxFileCount;
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
        this.persistentMaxFileSize = persistentMaxFileSize;
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
        this.persistentMaxLogCount = persistentMaxLogCount;
    }

    public void setDropDelayLog(int dropDelayLog) {
        this.dropDelayLog = dropDelayLog;
    }

    public void setDropUnauthorizedLog(int dropUnauthorizedLog) {
        this.dropUnauthorizedLog = dropUnauthorizedLog;
    }

    // read by LogProducerClient at each send, so resets apply to logs still waiting

    synchronized String getEndpoint() {
        return endpoint;
    }

    synchronized String getProject() {
        return project;
    }

    synchronized String getLogstore() {
        return logstore;
    }

    synchronized String getAccessKeyId() {
        return accessKeyId;
    }

    synchronized String getAccessKeySecret() {
        return accessKeySecret;
    }

    synchronized String getTopic() {
        return topic;
    }

    synchronized Map<String, String> getTags() {
        return new LinkedHashMap<String, String>(tags);
    }

    int getPacketLogBytes() {
        return packetLogBytes;
    }

    int getPacketLogCount() {
        return packetLogCount;
    }

    int getPacketTimeout() {
        return packetTimeout;
    }

    int getMaxBufferLimit() {
        return maxBufferLimit;
    }

    int getDropUnauthorizedLog() {
        return dropUnauthorizedLog;
    }
}
