/*
 * Describes one HTTP request: URL, method, optional body, headers, timeout in seconds and whether
 * the callback should run on the UI thread. Values are gathered in the mutable Builder and frozen
 * when build() runs, which also turns the header builder into an FPHeader. newBuilder starts a
 * builder from an existing request so a changed copy can be made; the header pairs are copied into
 * the new builder, while the body object is shared.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.utils.FPChecker;

public final class FPRequest {
    /**
     * Used when the caller never calls timeout(); a Builder made from an existing request keeps
     * that request's value instead.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 5;

    private final String url;
    private final String method;
    private final FPRequestBody requestBody;
    private final FPHeader headers;
    private final int timeoutSec;
    // The callback is executed inside a subthread by default.
    private final boolean isBackToUIThread;


    private FPRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.requestBody = builder.body;
        this.headers = builder.headers.build();
        this.timeoutSec = builder.timeoutSec;
        this.isBackToUIThread = builder.isBackToUIThread;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * Case-insensitive lookup; if the name repeats the last value is returned, and null if it is
     * absent.
     */
    public String header(String name) {
        return headers.get(name);
    }

    public FPHeader headers() {
        return headers;
    }

    public FPRequestBody body() {
        return requestBody;
    }

    public int timeout() {
        return timeoutSec;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "FPRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutSec=" + timeoutSec +
                ", isBackToUIThread=" + isBackToUIThread +
                '}';
    }

    public static final class Builder {
        private String url;
        /**
         * Stays null until get or post is called; build() does not check it.
         */
        private String method;
        private FPHeader.Builder headers;
        private FPRequestBody body;
        private int timeoutSec;
        private boolean isBackToUIThread = false;

        public Builder() {
            this.headers = new FPHeader.Builder();
            this.timeoutSec = DEFAULT_TIMEOUT_SECONDS;
        }

        private Builder(FPRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.headers = request.headers.newBuilder();
            this.body = request.requestBody;
            this.timeoutSec = request.timeoutSec;
            this.isBackToUIThread = request.isBackToUIThread;
        }

        public Builder url(String url) {
            FPChecker.checkNotNull(url, "[FPRequest.Builder] url is null");
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            // Replaces every existing header of this name, unlike addHeader, which keeps earlier
            // values.
            this.headers.set(name, value);
            return this;
        }

        public Builder headers(FPHeader headers) {
            // Discards every header set so far and starts from a copy of the given ones.
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            this.headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            this.headers.removeAll(name);
            return this;
        }

        public Builder timeout(int timeoutSec) {
            // No range check here; the value is stored as given, including zero or negative.
            this.timeoutSec = timeoutSec;
            return this;
        }

        public Builder toUIThread() {
            this.isBackToUIThread = true;
            return this;
        }

        public Builder get() {
            this.method = "GET";
            // Clears any body set by an earlier post call.
            this.body = null;
            return this;
        }

        public Builder get(FPRequestBody body) {
            this.method = "GET";
            this.body = body;
            return this;
        }

        public Builder post(FPRequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public FPRequest build() {
            // Only the URL is required; a request with no method set still builds.
            FPChecker.checkNotNull(this.url, "FPRequest.Builder.build");
            return new FPRequest(this);
        }
    }
}
