// Stand-in for the Aliyun SLS Android producer's LogProducerResult
// (com.aliyun.sls.android.producer), which no registry here serves. Wraps a send result code; the
// codes this project acts on are 0 (ok), 6 (unauthorized) and 11 (invalid parameters).
package com.aliyun.sls.android.producer;

public class LogProducerResult {

    static final int OK = 0;
    static final int SEND_UNAUTHORIZED = 6;
    static final int PARAMETERS_INVALID = 11;

    private final int code;

    private LogProducerResult(int code) {
        this.code = code;
    }

    public static LogProducerResult fromInt(int code) {
        return new LogProducerResult(code);
    }

    public boolean isLogProducerResultOk() {
        return code == OK;
    }

    @Override
    public String toString() {
        switch (code) {
            case OK:
                return "LOG_PRODUCER_OK";
            case SEND_UNAUTHORIZED:
                return "LOG_PRODUCER_SEND_UNAUTHORIZED";
            case PARAMETERS_INVALID:
                return "LOG_PRODUCER_PARAMETERS_INVALID";
            default:
                return "LOG_PRODUCER_RESULT_" + code;
        }
    }
}
