package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message and its sender. */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * FCM's class is built from a Bundle or through RemoteMessage.Builder, not from a sender and a
     * map.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
