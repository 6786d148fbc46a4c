/*
 * Sends each OkHttp request and, while it ends in an IOException or a non-success status, sends it
 * again. Login-tagged and payment-tagged requests move to the next base URL in their configured
 * list and keep the encoded path. The number of resends comes from the instance field maxRetry,
 * which starts at 1. It is raised to the list length when the tag matches a list holding more than
 * one URL.
 */
package com.dravorio.sdk.utils;

import android.text.TextUtils;

import com.dravorio.sdk.account.Constants;
import com.dravorio.sdk.payment.google.core.Constant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    /**
     * Number of resends after the first attempt. intercept overwrites it from a list length, and
     * the value stays on this instance for later calls.
     */
    public int maxRetry = 1;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder().build();
        // Only the encoded path is joined to the alternate base URLs when the request is rebuilt.
        String path = request.url().encodedPath();
        // Each call starts with the full retry budget.
        int retryNum = 0;
        Response response = null;
        IOException failure = null;
        try {
            Logger.i("请求链接：" + request.url());
            response = chain.proceed(request);
        } catch (IOException e) {
            failure = e;
            Logger.i("请求链接：" + request.url() + "\n" + "请求结果：" + e.getMessage());
        }
        // request.tag() returns the tag keyed by Object; a tag that is not a String makes this
        // cast throw ClassCastException.
        String tag = (String) request.tag();
        if (TextUtils.equals(tag, OkHttpUtils.LOGIN_HTTP_TAG)) {
            if (Constants.accountBaseUrlList != null
                    && Constants.accountBaseUrlList.length > 1) {
                maxRetry = Constants.accountBaseUrlList.length;
            }
        } else if (TextUtils.equals(tag, OkHttpUtils.PAY_HTTP_TAG)) {
            if (Constant.paymentBaseUrlList != null
                    && Constant.paymentBaseUrlList.length > 1) {
                maxRetry = Constant.paymentBaseUrlList.length;
            }
        }
        // Example: with three payment URLs, maxRetry is 3. Resend 1 goes to entry 1 and resend 2
        // to entry 2. Resend 3 fails the index check below, so the last built request is sent
        // again.
        while ((response == null || !response.isSuccessful()) && retryNum < maxRetry) {
            retryNum++;
            tag = (String) request.tag();
            if (TextUtils.equals(tag, OkHttpUtils.LOGIN_HTTP_TAG)) {
                if (Constants.accountBaseUrlList != null
                        && Constants.accountBaseUrlList.length > 1
                        && retryNum < Constants.accountBaseUrlList.length) {
                    // Entry 0 is never chosen here; resend n uses entry n.
                    request = request.newBuilder().url(Constants.accountBaseUrlList[retryNum] + path).build();
                }
            } else if (TextUtils.equals(tag, OkHttpUtils.PAY_HTTP_TAG)) {
                if (Constant.paymentBaseUrlList != null
                        && Constant.paymentBaseUrlList.length > 1
                        && retryNum < Constant.paymentBaseUrlList.length) {
                    request = request.newBuilder().url(Constant.paymentBaseUrlList[retryNum] + path).build();
                }
            }
            try {
                // Close the failed answer first: OkHttp makes no new request while it is open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
            } catch (IOException e) {
                failure = e;
                Logger.i("请求链接：" + request.url() + "\n" + "请求结果：" + e.getMessage());
            }
        }
        if (response == null) {
            // No attempt got an answer: the client reports the last network error.
            throw failure;
        }
        return response;
    }
}
