package com.galnotra.sdk.common.exception;

/**
 * Thrown when the SDK is used in a state it does not support, such as before init.
 */
public class LilithSDKException extends RuntimeException {

    public LilithSDKException(String message) {
        super(message);
    }
}
