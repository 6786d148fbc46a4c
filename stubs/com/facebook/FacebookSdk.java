package com.facebook;

/**
 * Stand-in for the Facebook SDK's start-up: fullyInitialize starts it once the app has turned auto
 * init on, and what needs a started SDK (deferred app links) asks isInitialized.
 */
public final class FacebookSdk {

    private static volatile boolean autoInitEnabled;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        if (autoInitEnabled) {
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
