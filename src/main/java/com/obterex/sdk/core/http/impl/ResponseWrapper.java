package com.obterex.sdk.core.http.impl;

import com.obterex.sdk.core.exceptions.FPDevTimeException;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.FPResponseBody;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;

import java.net.HttpURLConnection;

/**
 * 包装响应数据
 */
final class ResponseWrapper implements Runnable {

    private final FPRequest request;
    private final FPCallback callback;
    private final FPResponse.Builder responseBuilder;

    private FPResponse response;

    private Exception exception;

    ResponseWrapper(FPRequest request, FPCallback callback) {
        this.request = request;
        this.callback = callback;
        responseBuilder = new FPResponse.Builder();
        responseBuilder.request(request);
    }

    void setHttpCode(int code) {
        responseBuilder.httpCode(code);
    }

    void setMessage(String msg) {
        responseBuilder.msg(msg);
    }

    void setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
        responseBuilder.body(FPResponseBody.create(httpUrlConnection, request.isToUIThread()));
    }

    void setHttpException(Exception exception) {
        this.exception = exception;
    }

    FPResponse response() {
        return response;
    }

    /**
     * Builds the response even after a failure, stores it for callSync, and calls exactly one
     * callback method. With a callback the response is closed when the try block ends, so callbacks
     * must finish reading it inside onResponse; callSync has none, and its caller reads and closes
     * the response.
     */
    @Override
    public void run() {
        try {
            FPResponse response = responseBuilder.build();
            this.response = response;
            try (FPResponse closed = callback == null ? null : response) {
                // An error HTTP status without an exception still goes to onResponse.
                if (exception == null) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(request, exception);
                    }
                }
            }
        } catch (Exception e) {
            FPLog.w("[ResponseRunnable] handle response error", e);
            // Only FPDevTimeException escapes. Other errors, including those thrown by callbacks,
            // are logged and dropped.
            if (e instanceof FPDevTimeException) {
                throw (FPDevTimeException) e;
            }
        }
    }
}
