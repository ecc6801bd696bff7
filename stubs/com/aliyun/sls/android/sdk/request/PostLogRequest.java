// Stand-in for the old Aliyun SLS Android SDK's PostLogRequest
// (com.aliyun.sls.android.sdk.request), which no registry here serves. A log group and where it
// goes.
package com.aliyun.sls.android.sdk.request;

import com.aliyun.sls.android.sdk.model.LogGroup;

public class PostLogRequest {

    private final String project;
    private final String logStore;
    private final LogGroup logGroup;

    public PostLogRequest(String project, String logStore, LogGroup logGroup) {
        this.project = project;
        this.logStore = logStore;
        this.logGroup = logGroup;
    }

    public String getProject() {
        return project;
    }

    public String getLogStore() {
        return logStore;
    }

    public LogGroup getLogGroup() {
        return logGroup;
    }
}
