// Stand-in for the old Aliyun SLS Android SDK's LogException (com.aliyun.sls.android.sdk), which
// no registry here serves. The reason a post failed.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {

    public LogException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
