package com.galnotra.sdk.logalihelper.utils;

/**
 * Keeps one value for later readers; volatile so a value set on one thread is seen on others.
 */
public class Holder<T> {

    private volatile T value;

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
