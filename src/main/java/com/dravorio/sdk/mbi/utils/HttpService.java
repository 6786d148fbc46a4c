/*
 * Sends one prepared body to a full url over HttpURLConnection and turns the outcome into either a
 * return value or an exception. Timeouts, content type and a fixed-length body are set before
 * writing. Then the status is read, the clock is calibrated from the reply, and the connection is
 * closed whatever happens.
 */
package com.dravorio.sdk.mbi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * The collection server upload: POST {url}/log?pid=..&tag=..&timestamp=..&signature=..&num=..
 * with the events as the body, "Content-Type: text/plain; charset=utf-8", uncompressed: each event
 * one JSON object on its own line, joined by "\n". Any 2xx answer means the server took them.
 * The answer's Date header calibrates NtpTime.
 */
public class HttpService implements RemoteService {

    private static final int TIMEOUT_MS = 15000;

    @Override
    public String performRequest(String url, JSONObject body, SSLSocketFactory socketFactory) throws ServiceUnavailableException, IOException {
        // String.valueOf turns a null body into the text "null" instead of throwing.
        return performRequest(url, String.valueOf(body), socketFactory);
    }

    @Override
    public String performRequest(String url, String body, SSLSocketFactory socketFactory) throws ServiceUnavailableException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A custom factory applies only to https urls. When it is null, or the url is plain
            // http, the platform default stays in use.
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends the byte count, not the character count, as Content-Length.
            // Multi-byte UTF-8 text therefore still gets the right length.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            // Calibration runs before the status check, so even a refused upload corrects the
            // clock. A missing Date header gives 0, which calibrate ignores.
            NtpTime.calibrate(connection.getHeaderFieldDate("Date", 0));
            if (code < 200 || code >= 300) {
                throw new ServiceUnavailableException("The collection server answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, len);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
