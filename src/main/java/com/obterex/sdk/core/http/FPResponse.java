/*
 * Wraps the result of one HTTP call: status code, message, the request that produced it and an
 * optional FPResponseBody. Text read through bodyString is cached, so bodyJson and both fromBody
 * methods reuse it, while bodyBytes and bodyStream go straight to the body, whose underlying
 * stream can be read only once. close releases the body's connection.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.exceptions.FPDevTimeException;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

public final class FPResponse implements Closeable {

    private final int httpCode;
    private final String msg;
    private final FPRequest request;
    private final FPResponseBody responseBody;
    /**
     * Holds the decoded text after the first bodyString call; null means it has not been read yet.
     */
    private String bodyString;

    private FPResponse(Builder builder) {
        this.httpCode = builder.httpCode;
        this.msg = builder.msg;
        this.request = builder.request;
        this.responseBody = builder.body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public FPRequest request() {
        return request;
    }

    public String bodyString() {
        String content = bodyString;
        if (content != null) {
            return content;
        }
        // Reading here consumes the body: afterwards bodyBytes or bodyStream on a body without
        // eagerly read bytes throws FPIllegalCallApiException.
        content = responseBody.string();
        bodyString = content;
        return content;
    }

    public JSONObject bodyJson() {
        return FPJson.toJObject(bodyString());
    }

    public <T> T fromBody(Class<T> clazz) {
        return FPJson.fromJson(bodyString(), clazz);
    }

    public <T> T fromBody() {
        return FPJson.fromJson(bodyString());
    }

    public byte[] bodyBytes() {
        return responseBody.bytes();
    }

    public InputStream bodyStream() {
        // Hands out the live connection stream for the caller to read, so calls from the UI thread
        // are stopped with FPDevTimeException.
        if (FPThreadUtil.isUIThread()) {
            throw new FPDevTimeException("[FPResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    public boolean isSuccessful() {
        // Only 2xx counts: 204 gives true, 301 and 404 give false, and the builder default of -1
        // gives false.
        return this.httpCode >= 200 && this.httpCode < 300;
    }

    @Override
    public String toString() {
        return "FPResponse{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    @Override
    public void close() {
        // A response built without a body has no connection to release.
        if (this.responseBody != null) {
            this.responseBody.close();
        }
    }

    public static final class Builder {
        int httpCode;
        String msg;
        FPRequest request;
        FPResponseBody body;

        public Builder() {
            // -1 marks a code that was never set.
            this.httpCode = -1;
        }

        public Builder request(FPRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(FPResponseBody body) {
            this.body = body;
            return this;
        }

        public FPResponse build() {
            return new FPResponse(this);
        }
    }
}
