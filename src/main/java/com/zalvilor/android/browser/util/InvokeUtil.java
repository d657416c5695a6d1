/*
 * Calls a method by name through reflection. It walks from the target's class up through its
 * superclasses and invokes the first declared method whose parameter count matches and whose
 * parameter types accept every argument, private ones included.
 */
package com.zalvilor.android.browser.util;

import java.lang.reflect.Method;

public class InvokeUtil {

    /**
     * Calls the method of that name whose parameters take args (declared on the object's class or a
     * superclass, hidden or not).
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
        // A null array is treated as a call with no arguments.
        if (args == null) {
            args = new Object[0];
        }
        // Subclass declarations are searched before superclass ones, so the lowest override wins.
        // Within one class, the order from getDeclaredMethods decides between overloads that both
        // accept the arguments.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        // Reached only when no class in the chain declares a matching method.
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type. Primitive parameters are compared
            // through their box class because args hold boxed values: an Integer matches an int
            // parameter, but not a long one.
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == float.class) {
            return Float.class;
        }
        // Double is the only primitive parameter type left after the seven checks above.
        return Double.class;
    }
}
