// Stand-in for the old Aliyun SLS Android SDK's PostLogResult (com.aliyun.sls.android.sdk.result),
// which no registry here serves. The answer to a successful post: its request id.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {

    private final String requestId;

    public PostLogResult(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
