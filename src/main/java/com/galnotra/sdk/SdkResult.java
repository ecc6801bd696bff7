package com.galnotra.sdk;

/**
 * A result handed to an in-process callback: code 0 is success.
 */
public class SdkResult<T> {
    public final String msg;
    public final int code;
    public final T data;

    public SdkResult(String msg, int code, T data) {
        this.msg = msg;
        this.code = code;
        this.data = data;
    }
}
