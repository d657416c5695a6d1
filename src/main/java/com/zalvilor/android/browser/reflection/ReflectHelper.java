package com.zalvilor.android.browser.reflection;

import com.zalvilor.android.browser.util.log.Logger;

import java.lang.reflect.Method;

public class ReflectHelper {

    /**
     * Calls a static method by class and method name; null when it cannot be found or fails.
     * Null parameter types / arguments mean a method without parameters.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            Logger.warn("ReflectHelper", className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
