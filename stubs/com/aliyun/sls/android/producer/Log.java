// Stand-in for the Aliyun SLS Android producer's Log (com.aliyun.sls.android.producer), which no
// registry here serves. Written from this project's calls: one log record, its fields as
// key/value pairs.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public Log() {
    }

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    /**
     * The live map: callers add fields through it (putAll).
     */
    public Map<String, String> getContent() {
        return content;
    }
}
