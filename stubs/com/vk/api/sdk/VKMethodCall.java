/*
 * Holds a VK API call; build copies the arguments, so later args calls don't change it.
 */
package com.vk.api.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a VK API method call: method, arguments and API version. */
public class VKMethodCall {

    final String method;
    final Map<String, String> args;
    final String version;

    private VKMethodCall(Builder builder) {
        method = builder.method;
        args = new LinkedHashMap<>(builder.args);
        version = builder.version;
    }

    public static class Builder {
        private String method;
        private final Map<String, String> args = new LinkedHashMap<>();
        private String version;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder args(String key, String value) {
            args.put(key, value);
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
