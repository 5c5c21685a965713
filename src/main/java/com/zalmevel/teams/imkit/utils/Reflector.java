/*
 * Calls a method by name on an object through reflection, searching the object's class and then
 * its superclasses for a declared method with exactly the given parameter types. Each TypedObject
 * pairs an argument value with the class used for the lookup, which matters for null arguments and
 * for primitive parameters, where the runtime class of a boxed value would not match. Every
 * failure ends in a null return.
 */
package com.zalmevel.teams.imkit.utils;

import java.lang.reflect.Method;

public class Reflector {
    public static class TypedObject {
        private Object obj;
        private Class<?> clazz;

        public TypedObject(Object obj, Class<?> clazz) {
            this.obj = obj;
            this.clazz = clazz;
        }
    }

    /**
     * A null result covers three cases: no method was found, the invocation threw, or the method
     * itself returned null or is void.
     */
    public static Object invokeMethodExceptionSafe(Object obj, String method, TypedObject... args) {
        Object[] params = null;
        Class<?>[] types = null;
        if (args != null && args.length > 0) {
            params = new Object[args.length];
            types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = args[i].obj;
                types[i] = args[i].clazz;
            }
        }
        Class<?> clazz = obj.getClass();
        Method method1 = null;
        // Walk up the class hierarchy until the declared method is found
        do {
            method1 = getMethod(clazz, method, types);
            if (method1 != null)
                break;
            clazz = clazz.getSuperclass();
        } while (!Object.class.equals(clazz));
        if (method1 != null) {
            // This lets private and other non-public methods be invoked.
            if (!method1.isAccessible())
                method1.setAccessible(true);
            try {
                return method1.invoke(obj, params);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static Method getMethod(Class<?> clazz, String method, Class<?>... types) {
        try {
            return clazz.getDeclaredMethod(method, types);
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

}
