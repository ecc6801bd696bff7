// Stand-in for the old Aliyun SLS Android SDK's model.LogGroup (com.aliyun.sls.android.sdk.model),
// which no registry here serves. Logs sent together under one topic and source.
package com.aliyun.sls.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {

    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<Log>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    @Override
    public String toString() {
        return "topic=" + topic + " source=" + source + " logs=" + logs;
    }
}
