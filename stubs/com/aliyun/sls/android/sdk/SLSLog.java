// Stand-in for the old Aliyun SLS Android SDK's SLSLog (com.aliyun.sls.android.sdk), which no
// registry here serves. Switches LOGClient's console output on.
package com.aliyun.sls.android.sdk;

public class SLSLog {

    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    static boolean isEnabled() {
        return enabled;
    }
}
