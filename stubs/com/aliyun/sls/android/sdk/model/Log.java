// Stand-in for the old Aliyun SLS Android SDK's model.Log (com.aliyun.sls.android.sdk.model),
// which no registry here serves. One log record as key/value pairs.
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public Log() {
    }

    public void PutContent(String key, String value) {
        content.put(key, value);
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
