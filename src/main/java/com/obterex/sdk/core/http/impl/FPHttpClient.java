/*
 * Sends HTTP GET and POST requests with HttpURLConnection and reports each result through a
 * ResponseWrapper. call queues a RequestWrapper on the executor, and callSync runs one on the
 * calling thread. Either way, RequestWrapper.run dispatches back to doPost or doGet by method.
 * Those methods fill the responder with the code, the message and the open connection, or with the
 * exception, and then call onComplete, which runs the responder inline or posts it to the
 * main-thread handler. The executor comes from initClient, or from FPThreadUtil on the first
 * asynchronous call if none was set.
 */
package com.obterex.sdk.core.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.core.exceptions.FPException;
import com.obterex.sdk.core.http.FPHeader;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPRequestBody;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.http.interfaces.IFPHttpClient;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 网络请求客户端实现
 */
@SuppressWarnings("unused")
public final class FPHttpClient implements IFPHttpClient, IRequestWorker {

    /**
     * {0} takes the verb and {1} the request URL.
     */
    private static final String LOG_URL_FORMAT = "[FPHttpClient|{0}] Url: ***************\n" +
            "----->\n {1} \n<-----";

    /**
     * Null until initClient sets it or executor() fetches the shared one; an initClient call after
     * that replaces it for later calls.
     */
    private ExecutorService mExecutor;
    private final String mUserAgent;

    /**
     * Bound to the main looper, so posted responders run on the UI thread whichever thread built
     * this client.
     */
    private final Handler mUIHandler;

    private ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = FPThreadUtil.executor();
        }
        return mExecutor;
    }

    public FPHttpClient() {
        // SDK_INT 30, for example, gives "ObteRex/Android(v30/<fingerprint>)". This is sent only
        // when the request sets no User-Agent.
        mUserAgent = String.format(Locale.ENGLISH, "ObteRex/Android(v%d/%s)", Build.VERSION.SDK_INT
                , Build.FINGERPRINT);
        FPLog.d("[FPHttpClient] userAgent: {0}", mUserAgent);
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initClient(ExecutorService executor) {
        mExecutor = executor;
    }

    @Override
    public void call(FPRequest request, FPCallback callback) {
        // Returns at once; the callback is invoked from ResponseWrapper.run, on the worker thread
        // or, for isToUIThread requests, on the main thread.
        executor().execute(new RequestWrapper(this, request, callback));
    }

    @Override
    public FPResponse callSync(FPRequest request) {
        // Runs the whole exchange on the calling thread with no callback and returns what the
        // responder built.
        return new RequestWrapper(this, request, null).execute();
    }

    @Override
    public void doPost(RequestWrapper request) {
        DataOutputStream output = null;
        OutputStream outputStream = null;
        FPRequestBody body = request.realRequest.body();
        final ResponseWrapper responder = request.response;
        try {
            URL url = new URL(request.realRequest.url());
            FPLog.d(LOG_URL_FORMAT, "Post", request.realRequest.url());
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // The request timeout is in seconds: 15 becomes 15000 ms, used for both connect and
            // read.
            int timeout = request.realRequest.timeout() * 1000;
            httpConn.setReadTimeout(timeout);
            httpConn.setConnectTimeout(timeout);
            httpConn.setRequestMethod(request.realRequest.method());
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("accept-encoding", "gzip");
            httpConn.setRequestProperty("connection", "keep-alive");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Content-Type", body.contentType());
            httpConn.setInstanceFollowRedirects(true); // 自动处理重定向
            // Request headers are applied after the defaults, so a header with the same name, such
            // as Content-Type, replaces the default value.
            addHeadersToConnection(httpConn, request.realRequest.headers());
            outputStream = httpConn.getOutputStream();
            output = new DataOutputStream(outputStream);
            // Writing the body and then asking for the response code sends the request and waits
            // for the status line.
            body.writeTo(output);
            responder.setHttpCode(httpConn.getResponseCode());
            responder.setMessage((httpConn.getResponseMessage()));
            // The connection is not disconnected here because the response body is read from it
            // later.
            responder.setHttpUrlConnection(httpConn); // 处理具体的response body
        } catch (Exception e) {
            // Failures from any step above, URL parsing included, are stored in the responder
            // instead of being thrown.
            Exception exception = checkException(e);
            FPLog.w("[FPHttpClient|doPost] sent request failed", exception);
            responder.setHttpException(exception);
        } finally {
            // Runs on success and on failure, closing the data stream, its underlying stream and
            // the body.
            FPIOUtil.close(output, outputStream, body); // 关闭输出流
        }
        // 如果回调到UI线程上接口，则异步执行
        request.onComplete();
    }

    @Override
    public void doGet(RequestWrapper request) {
        final ResponseWrapper responder = request.response;
        try {
            FPLog.d(LOG_URL_FORMAT, "Get", request.realRequest.url());
            HttpURLConnection httpConn = (HttpURLConnection) new URL(request.realRequest.url())
                    .openConnection();
            int timeout = request.realRequest.timeout() * 1000;
            httpConn.setReadTimeout(timeout);
            httpConn.setConnectTimeout(timeout);
            httpConn.setRequestMethod(request.realRequest.method());
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("accept-encoding", "gzip"); // 声明支持压缩编码
            httpConn.setRequestProperty("connection", "keep-alive"); // 保持连接
            httpConn.setUseCaches(false);
            httpConn.setInstanceFollowRedirects(true); // 自动处理重定向
            addHeadersToConnection(httpConn, request.realRequest.headers());
            // No body is written; getResponseCode opens the connection and sends the GET.
            responder.setHttpCode(httpConn.getResponseCode());
            responder.setMessage((httpConn.getResponseMessage()));
            responder.setHttpUrlConnection(httpConn); // 处理具体的response body
        } catch (Exception e) {
            Exception exception = checkException(e);
            FPLog.w("[FPHttpClient|doGet] sent request failed", exception);
            responder.setHttpException(exception);
        }
        // 如果回调到UI线程上接口，则异步执行
        request.onComplete();
    }

    @Override
    public void sendResponseToUIThread(ResponseWrapper responder) {
        mUIHandler.post(responder);
    }

    /**
     * Headers are applied by index, and setRequestProperty replaces, so a name repeated in the
     * list keeps its last value.
     */
    private void addHeadersToConnection(HttpURLConnection httpConn, FPHeader headers) {
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            httpConn.setRequestProperty(headers.name(i), headers.value(i));
        }
        if (size > 0) {
            FPLog.d("[FPHttpClient] Header: ***************\n" + "----->\n {0} \n<-----", headers);
        }
        String header = headers.get("User-Agent");
        if (header == null) {
            // 没有指定UA时才使用FUN UA作为默认值
            httpConn.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    /**
     * An unknown host becomes an FPException carrying the original message and cause; every other
     * exception is returned unchanged.
     */
    private Exception checkException(Exception e) {
        if (e instanceof UnknownHostException) {
            return new FPException(e.getMessage(), e.getCause());
        }
        return e;
    }
}
