/*
 * Reflection helpers for the module loader. checkClass tests that a named class exists and fits a
 * type, getInstance turns it into an object, and invoke calls a function on it by name. The three
 * classLoading methods are getInstance fixed to the module, privacy and permission base types.
 */
package com.obterex.sdk.fpx.core.utils;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPReflect;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Loads modules and their plugins by class name, and calls their functions by name. Each failure
 * is logged and gives null (false for checkClass).
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    public static BaseCoreWrapper classLoading(String className) {
        return getInstance(className, BaseCoreWrapper.class);
    }

    public static PrivacyBaseWrapper classLoadingPrivacy(String className) {
        return getInstance(className, PrivacyBaseWrapper.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T classLoadingPermission(String className) {
        // Checked against PermissionBaseWrapper, then cast to whatever T the caller assigns it to.
        return (T) getInstance(className, PermissionBaseWrapper.class);
    }

    /**
     * Whether the class is there and is a kind of type.
     */
    public static boolean checkClass(String className, Class<?> type) {
        try {
            return type.isAssignableFrom(Class.forName(className));
        } catch (Throwable e) {
            FPLog.wf("[ClassUtils|checkClass] no class {0}", className);
            return false;
        }
    }

    /**
     * The class's singleton (its static getInstance()), else a new instance.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        if (!checkClass(className, type)) {
            return null;
        }
        Object instance = FPReflect.callStatic(className, "getInstance");
        // A class without a usable getInstance, or whose getInstance returns something of another
        // type, falls back to its constructor. The final check gives null if that fails too.
        if (!type.isInstance(instance)) {
            instance = FPReflect.newInstance(className);
        }
        return type.isInstance(instance) ? type.cast(instance) : null;
    }

    /**
     * Calls target's public method func(Map) and gives what it returns.
     */
    public static Object invoke(Object target, String module, String func, Map<String, Object> params) {
        if (target == null) {
            FPLog.ef("[ClassUtils|invoke] module {0} has no implementation for {1}", module, func);
            return null;
        }
        try {
            // getMethod finds only public methods whose single parameter is declared as exactly
            // Map. A method that returns null or is void looks the same to the caller as a
            // failure.
            return target.getClass().getMethod(func, Map.class).invoke(target, params);
        } catch (NoSuchMethodException e) {
            FPLog.ef("[ClassUtils|invoke] module {0} has no function {1}", module, func);
        } catch (InvocationTargetException e) {
            FPLog.e("[ClassUtils|invoke] " + module + "." + func + " failed", e.getCause());
        } catch (Exception e) {
            FPLog.e("[ClassUtils|invoke] " + module + "." + func + " failed", e);
        }
        return null;
    }
}
