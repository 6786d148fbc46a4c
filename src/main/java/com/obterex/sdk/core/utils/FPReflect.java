/*
 * Reflection helpers that load a class by name and either build it through its public no-argument
 * constructor or call a public static no-argument method on it. Any failure is logged and gives
 * null, so a null return also covers a method that itself returned null.
 */
package com.obterex.sdk.core.utils;

import com.obterex.sdk.core.log.FPLog;

import java.lang.reflect.Method;

public final class FPReflect {

    private FPReflect() {}

    public static Object newInstance(String className) {
        try {
            Class<?> clz = Class.forName(className);
            return clz.newInstance();
        } catch (Exception e) {
            FPLog.wf("[FPReflect|newInstance] create instance failed class:{0}", className);
        }
        return null;
    }

    public static Object callStatic(String className, String methodName) {
        try {
            Class<?> clz = Class.forName(className);
            Method method = clz.getMethod(methodName);
            return method.invoke(null);
        } catch (Exception e) {
            FPLog.wf("[FPReflect|callStatic] failed: {0}#{1}\n{2}", className, methodName, e);
        }
        return null;
    }
}
