package com.quararex.wifilocating.netutil;

import java.lang.reflect.Method;

public final class ReflectionUtil {
    /** The method, or null when the class has none of that name and parameters. */
    public static Method getMethod(Class cls, String name, Class... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    /** Calls the method; a failure, a null method included, throws (its callers catch it). */
    public static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
