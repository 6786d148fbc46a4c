/*
 * Client contract: initClient supplies the executor for asynchronous work, call reports through a
 * callback, and callSync returns the response directly.
 */
package com.obterex.sdk.core.http.interfaces;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;

import java.util.concurrent.ExecutorService;

/**
 * 网络请求客户端
 */
@SuppressWarnings("unused")
public interface IFPHttpClient {

    void initClient(ExecutorService executor);

    void call(FPRequest request, FPCallback callback);

    FPResponse callSync(FPRequest request);

}
