// Stand-in for the Aliyun SLS Android producer's LogProducerException
// (com.aliyun.sls.android.producer), which no registry here serves. Thrown when a client cannot
// be built.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {

    public LogProducerException(String message) {
        super(message);
    }
}
