package com.google.firebase.crashlytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Crashlytics: its crash report back end can't run here. It keeps the user
 * id, custom keys and recorded exceptions for a test to read.
 */
public final class FirebaseCrashlytics {

    public static final List<Throwable> EXCEPTIONS = new CopyOnWriteArrayList<>();
    /**
     * Values keep their boxed type here, while Crashlytics turns every custom key value into a
     * string.
     */
    public static final Map<String, Object> CUSTOM_KEYS = new ConcurrentHashMap<>();
    public static volatile String userId;

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void recordException(Throwable throwable) {
        // A null throwable is added to the list here, while Crashlytics ignores a null and logs a
        // warning.
        EXCEPTIONS.add(throwable);
    }

    public void setCustomKey(String key, String value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setCustomKey(String key, float value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setCustomKey(String key, double value) {
        CUSTOM_KEYS.put(key, value);
    }

    public void setCustomKey(String key, long value) {
        CUSTOM_KEYS.put(key, value);
    }
}
