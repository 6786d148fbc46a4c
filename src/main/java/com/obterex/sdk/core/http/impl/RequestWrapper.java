/*
 * Pairs a request with the ResponseWrapper that collects its result, and routes the request to the
 * worker by HTTP method.
 */
package com.obterex.sdk.core.http.impl;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;

/**
 * 包装请求数据
 */
final class RequestWrapper implements Runnable {

    final FPRequest realRequest; // 实际的网络请求
    final ResponseWrapper response; // 期望得到的网络请求回复

    private final IRequestWorker requestWorker;

    RequestWrapper(IRequestWorker worker, FPRequest request, FPCallback callback) {
        requestWorker = worker;
        realRequest = request;
        response = new ResponseWrapper(request, callback);
    }

    // 执行完毕
    void onComplete() {
        // Delivery follows the request: the responder is posted to the main thread when
        // isToUIThread is set, and otherwise runs on the current thread.
        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.run();
        }
    }

    // 同步执行
    FPResponse execute() {
        this.run();
        return response.response();
    }

    @Override
    public void run() {
        // Only the exact uppercase POST and GET reach the worker; any other method is just logged,
        // so onComplete and the callback are never reached.
        switch (realRequest.method()) {
            case "POST":
                requestWorker.doPost(this);
                break;
            case "GET":
                requestWorker.doGet(this);
                break;
            default:
                FPLog.ef("[RequestRunnable|run] Unsupported type: {0}", realRequest.method());
                break;
        }
    }
    
}
