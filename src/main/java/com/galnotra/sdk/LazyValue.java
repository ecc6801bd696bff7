/*
 * Builds the value on first get through create, using double-checked locking on a volatile field,
 * and caches any non-null result.
 */
package com.galnotra.sdk;

public abstract class LazyValue<T> {
    public volatile T value = null;

    public abstract T create(Object... params);

    /**
     * params reach create only while the value is still null; later calls ignore them.
     */
    public final T get(Object... params) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(params);
                }
            }
        }
        return value;
    }
}
