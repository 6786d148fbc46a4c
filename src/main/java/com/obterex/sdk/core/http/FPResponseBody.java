/*
 * Reads the body of an HttpURLConnection response as text, bytes or a stream, undoing gzip content
 * encoding when the server declares it. Content type and length are taken from the connection at
 * creation. With eagerGetBytes the bytes are read in the constructor and kept, so string and bytes
 * can be called any number of times; otherwise the connection stream can be consumed only once,
 * and a second read throws FPIllegalCallApiException.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.exceptions.FPIllegalCallApiException;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class FPResponseBody implements Closeable {

    private final HttpURLConnection conn;
    private final String contentType;
    /**
     * Taken from the Content-Length header, with -1 passed to FPStrUtil.toLong as the fallback.
     */
    private final long contentLength;

    private final byte[] bytes;
    /**
     * Set by the first read of the connection stream; later reads check it and throw.
     */
    private boolean isParsed;

    private FPResponseBody(HttpURLConnection conn, boolean eagerGetBytes) {
        this.conn = conn;
        this.contentType = conn.getContentType();
        this.contentLength = FPHttpUtil.responseContentLength(conn);
        // At this point this.bytes is still null, so bytes() reads the stream and marks the body
        // parsed; byteStream will then always throw.
        this.bytes = eagerGetBytes ? bytes() : null;
    }

    long contentLength() {
        return contentLength;
    }

    String contentType() {
        return contentType;
    }

    String string() {
        // Cached bytes are decoded as UTF-8 whatever content type was declared.
        if (bytes != null) {
            return new String(bytes, FPIOUtil.UTF8_CHARSET);
        }
        checkParsedAndSet();
        InputStream inputStream = tryUnzipInputStream();
        return FPIOUtil.readString(inputStream);
    }

    byte[] bytes() {
        byte[] bytes = this.bytes;
        if (bytes != null) {
            return bytes;
        }
        checkParsedAndSet();
        InputStream inputStream = tryUnzipInputStream();
        return FPIOUtil.toByteArray(inputStream);
    }

    InputStream byteStream() {
        checkParsedAndSet();
        return tryUnzipInputStream();
    }

    void checkParsedAndSet() {
        if (isParsed) {
            throw new FPIllegalCallApiException("[FPResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return "FPResponseBody{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    @Override
    public void close() {
        if (conn == null) {
            return;
        }
        try {
            conn.disconnect();
        } catch (Throwable e) {
            FPLog.e("[FPResponseBody|close] close connection failed", e);
        }
    }

    private InputStream tryUnzipInputStream() {
        InputStream stream = null;
        try {
            // HttpURLConnection throws from getInputStream for error statuses such as 404, so the
            // error stream is read instead.
            stream = conn.getInputStream();
        } catch (Exception e) {
            stream = conn.getErrorStream();
        }
        String encoding = conn.getContentEncoding();
        // Content-Encoding is compared case-insensitively, so both GZIP and gzip are unzipped.
        if (stream != null && encoding != null && "gzip".equals(encoding.toLowerCase(Locale.ENGLISH))) {
            try {
                stream = new GZIPInputStream(stream);
            } catch (Exception e) {
                FPLog.d("[FPResponseBody|tryUnzipInputStream] unzip stream failed");
                stream = null;
            }
        }
        if (stream == null) {
            // A missing stream or a failed unzip yields an empty body rather than null.
            stream = new ByteArrayInputStream(new byte[0]);
        }
        return stream;
    }

    public static FPResponseBody create(HttpURLConnection conn, boolean eagerGetBytes) {
        return new FPResponseBody(conn, eagerGetBytes);
    }
}
