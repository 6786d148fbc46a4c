/*
 * Receives a request's outcome: the response on success, or the request with its exception on
 * failure.
 */
package com.obterex.sdk.core.http.interfaces;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;

/**
 * 网络请求结果回调
 */
public interface FPCallback {

    void onResponse(FPResponse response);

    void onFailure(FPRequest request, Exception exception);
    
}
