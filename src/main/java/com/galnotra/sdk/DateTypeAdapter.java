/*
 * Converts Date values to epoch milliseconds and back, and accepts Date and its subclasses.
 * deserialize needs a Long; any other boxed number throws ClassCastException.
 */
package com.galnotra.sdk;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateTypeAdapter implements Serializer, Deserializer {
    @Override
    public final Object serialize(Object object) {
        return ((Date) object).getTime();
    }

    @Override
    public final Object deserialize(Object obj, Type type) {
        return new Date(((Long) obj).longValue());
    }

    @Override
    public final boolean supportsType(Class<?> cls) {
        return Date.class.isAssignableFrom(cls);
    }
}
