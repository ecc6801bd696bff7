/*
 * Reads an Android system property through reflection on the hidden SystemProperties class. The
 * platform returns def when the property is unset.
 */
package com.galnotra.sdk;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    public static String readSystemProperty(String propName, String def) {
        // If any reflective step throws, this empty string is returned instead of def.
        String value = "";
        try {
            @SuppressWarnings("rawtypes")
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Method method = SystemProperties.getMethod("get", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = propName;
            valueArgs[1] = def;
            // The receiver is null because get is a static method.
            value = (String) method.invoke(null, valueArgs);
        } catch (Exception e) {
        }
        return value;
    }
}
