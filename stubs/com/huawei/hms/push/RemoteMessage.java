package com.huawei.hms.push;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Huawei Push Kit's RemoteMessage: a data message. */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Huawei's class is built from a Bundle, not from a map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
