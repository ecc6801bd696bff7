/*
 * Receives the outcome of an operation as an integer code plus a message.
 */
package com.galnotra.sdk;

public interface ResultCallback2 {
    void onResult(int code, String message);
}
