package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper.
 */
public class ReflectionUtils {

    /**
     * Calls the public static method whose parameter types are the classes of args (no parameters
     * when args is null) and returns its result.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Class<?>[] parameterTypes = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }
        Method method = clazz.getMethod(methodName, parameterTypes);
        return method.invoke(null, args);
    }
}
