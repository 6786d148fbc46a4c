/*
 * Base type for outgoing request bodies: each body reports its length and content type and writes
 * its bytes to a stream. Two factories are provided, a JSON body whose UTF-8 bytes are prepared
 * once at creation, and a gzip body that compresses while writing. close() does nothing here and
 * is overridden by bodies that hold state.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public abstract class FPRequestBody implements Closeable {
    /**
     * MessageFormat-style pattern: {0} is a label and {1} the body text, framed with markers for
     * debug logs.
     */
    protected static final String LOG_FORMAT = "{0}: ***************\n----->\n {1} \n<-----";

    public static FPRequestBody createJsonBody(final String json) {
        FPChecker.checkNotNull(json, "[FPRequestBody|createJsonBody] json is null");
        // Encoding up front makes contentLength exact and lets writeTo send the same bytes on
        // every call.
        final byte[] bytes = json.getBytes(FPIOUtil.UTF8_CHARSET);
        return new FPRequestBody() {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                FPLog.d(LOG_FORMAT, "[FPRequestBody] Json", json);
                stream.write(bytes);
                stream.flush();
            }

            @Override
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        "}";
            }
        };
    }

    public static FPRequestBody createGzipBody(String body) {
        FPChecker.checkNotNull(body, "[FPRequestBody|createGzipBody] input is null");
        byte[] bytes = body.getBytes(FPIOUtil.UTF8_CHARSET);
        return createGzipBody(bytes);
    }

    public static FPRequestBody createGzipBody(final byte[] bytes) {
        FPChecker.checkNotNull(bytes, "[FPRequestBody|createGzipBody] bytes is null");
        return new FPRequestBody() {
            private GZIPOutputStream gzip;

            // The compressed size is not known until the data is written, so 0 is reported.
            @Override
            public long contentLength() {
                //for compress body
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                // Each call wraps the target stream anew; GZIPOutputStream writes its trailer only
                // on finish or close, so after the flush the stream is passed to FPIOUtil.close.
                gzip = new GZIPOutputStream(stream);
                gzip.write(bytes);
                gzip.flush();
                FPIOUtil.close(gzip);
            }

            @Override
            public void close() {
                // Only drops the reference to the last gzip stream.
                gzip = null;
            }
        };
    }

    public abstract long contentLength();

    public abstract String contentType();

    public abstract void writeTo(OutputStream stream) throws IOException;

    @Override
    public void close() {
        // reserved
    }
}
