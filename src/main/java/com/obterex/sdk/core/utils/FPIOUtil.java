/*
 * Stream helpers: readFrom drains an InputStream into memory in 4 KB chunks and closes the input
 * in a finally block, and readString and toByteArray build on it to give UTF-8 text or raw bytes.
 * Close failures are logged, not thrown.
 */
package com.obterex.sdk.core.utils;

import com.obterex.sdk.core.log.FPLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class FPIOUtil {

    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            FPLog.w("[FPIOUtil|close] close stream failed", e);
        }
    }

    public static void close(Closeable... closeables) {
        if (null == closeables) {
            return;
        }
        try {
            // One close failure ends the loop, so closeables after the failing one are left open.
            for (Closeable closeable : closeables) {
                if (null != closeable) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FPLog.w("[FPIOUtil|close] close stream array failed", e);
        }
    }

    public static ByteArrayOutputStream readFrom(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            byte[] data = new byte[4096];
            int count;

            // On a read error the bytes copied so far are kept and the same buffer is returned
            // below, so a failed read yields whatever arrived before the error, possibly nothing.
            while ((count = inputStream.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            return output;
        } catch (Exception e) {
            FPLog.w("[FPIOUtil|readFrom] read failed", e);
        } finally {
            close(inputStream);
        }
        return output;
    }

    public static String readString(InputStream inputStream) {
        ByteArrayOutputStream output = readFrom(inputStream);
        String content = "";
        try {
            content = output.toString("UTF-8");
        } catch (Exception e) {
            FPLog.w("[FPIOUtil|readString] read string failed:", e);
        } finally {
            close(output);
        }
        return content;
    }

    public static byte[] toByteArray(InputStream inputStream ) {
        ByteArrayOutputStream output = readFrom(inputStream);
        byte[] data = output.toByteArray();
        close(output);
        return data;
    }
}
