package com.galnotra.sdk.base.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a WebReceiver method that a page can call by this name; the method takes the call's
 * JSONObject parameters and a WebReceiver.ReceiverHandler.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSCall {
    String name();
}
