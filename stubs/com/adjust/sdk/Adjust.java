/*
 * Keeps session callback parameters in a static map, ignoring a null key or value.
 */
package com.adjust.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Adjust SDK (v4): Adjust's attribution back end can't run here. It keeps the
 * session callback parameters, which the Adjust plugin stand-in (PZAdjustHelper) adds to each event
 * it keeps, as Adjust adds them to each request.
 */
public final class Adjust {

    public static final Map<String, String> SESSION_CALLBACK_PARAMETERS = new ConcurrentHashMap<>();

    private Adjust() {
    }

    public static void addSessionCallbackParameter(String key, String value) {
        if (key != null && value != null) {
            SESSION_CALLBACK_PARAMETERS.put(key, value);
        }
    }
}
