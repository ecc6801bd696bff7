package com.galnotra.sdk;

import java.lang.reflect.Method;

/**
 * Calls a public static method of a class given by name, for the SDK's optional extensions.
 */
public class ReflectionHelper {
    public final Class<?> type;
    public final Object value;

    public ReflectionHelper(Class<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static ReflectionHelper on(String className) throws ClassNotFoundException {
        return new ReflectionHelper(Class.forName(className), null);
    }

    /**
     * Takes the first method of that name whose parameters accept the arguments.
     */
    public ReflectionHelper call(String name, Object[] args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                return new ReflectionHelper(type, method.invoke(null, args));
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    public Object get() {
        return value;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
