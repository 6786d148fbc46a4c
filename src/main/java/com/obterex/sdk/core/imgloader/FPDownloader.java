/*
 * Fetches files over HTTP for the image loader. The three callback entry points queue their work
 * through FPLoader.startDownload. The two Request variants first ask the request's cache for a
 * file on disk, and on a miss they use the cache's network fetch with a completion callback. The
 * URL-to-file variant streams straight into a FileOutputStream through the stream variant. The
 * stream variant runs on the caller's thread, copies the response body, compares the byte count
 * with the reported length and closes every stream it touched, including the caller's.
 */
package com.obterex.sdk.core.imgloader;

import android.os.Build;

import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.imgloader.interfaces.IDownloader;
import com.obterex.sdk.core.imgloader.interfaces.IFileReady;
import com.obterex.sdk.core.imgloader.interfaces.OnDownloadComplete;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Desc: downloader
 */
public final class FPDownloader implements IDownloader {

    /**
     * Built once per instance and sent on every connection by setConnection; for SDK level 30 the
     * value is "Android/v30/" followed by Build.MODEL.
     */
    @SuppressWarnings("GrazieInspection")
    private final String mUserAgent =
            String.format(Locale.ENGLISH, "Android/v%d/%s", Build.VERSION.SDK_INT, Build.MODEL);

    /**
     * Package-private; FPLoader creates the instance it uses.
     */
    FPDownloader() {
    }

    @Override
    public void download(final Request request) {
        // On a disk miss the cache downloads the file and the request's own downloadComplete
        // receives it; on a hit the file is handed over right away on the download thread.
        FPLoader.startDownload(() -> {
            final String source = request.sourceKey();
            final File file = request.cache().getFileFromDisk(source);
            if (file == null) {
                request.cache().getFileFromNet(source, request.setOnDownloadComplete(Request::downloadComplete));
            } else {
                request.downloadComplete(file);
            }
        });
    }

    @Override
    public void download(final Request request, final OnDownloadComplete onComplete) {
        FPLoader.startDownload(() -> {
            final String source = request.sourceKey();
            final File file = request.cache().getFileFromDisk(source);
            if (file == null) {
                // The callback, which may be null, goes to the request for the network path; a
                // disk hit with a null callback does nothing.
                request.cache().getFileFromNet(source, request.setOnDownloadComplete(onComplete));
            } else if (onComplete != null) {
                // already downloaded, return direct
                onComplete.complete(request, file);
            }
        });
    }

    @Override
    public void download(final String url, final File file, final IFileReady onReady) {
        FPLoader.startDownload(() -> {
            try {
                // The FileOutputStream is closed by the stream overload. onReady fires on success
                // and also after an exception, but not when download returns false, so a reported
                // file may be partial.
                if (download(url, new FileOutputStream(file)) && onReady != null) {
                    onReady.onReady(file, url);
                }
            } catch (final Exception e) {
                FPLog.wf("[FPDownloader] download failed: {0}#{1}\n{2}", url, file, e);
                if (onReady != null) {
                    onReady.onReady(file, url);
                }
            }
        });
    }

    @Override
    public boolean download(final String urlStr, final OutputStream os) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        long contentLength = 0;
        long readTotal = 0;

        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            setConnection(connection);

            stream = connection.getInputStream();
            // Any status other than 200, for example 204 or 206, returns false without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            contentLength = FPHttpUtil.responseContentLength(connection);

            bis = new BufferedInputStream(stream, 4096);
            // Wraps the caller's stream, which the finally block closes, so os cannot be written
            // to after this call.
            bos = new BufferedOutputStream(os, 4096);

            int count;
            byte[] buffer = new byte[2048];
            while ((count = bis.read(buffer)) != -1) {
                readTotal += count;
                bos.write(buffer, 0, count);
            }
            bos.flush();

            // True when the bytes read equal the reported length, or when no length is reported
            // (chunked or compressed). For example, 10240 reported and 10240 read passes; 10000
            // read fails.
            return contentLength == -1 || contentLength == readTotal;
        } catch (final IOException e) {
            // After logging, control falls through to the final return false.
            FPLog.w("[BaseCache|getStreamFromUrl] download failed: " + urlStr, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FPIOUtil.close(bis, bos, os, stream);
        }
        return false;
    }

    /**
     * Sets a GET with 7-second connect and read timeouts, no caching and redirect following, then
     * connects; a connect failure throws IOException into the caller's catch.
     */
    private void setConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setReadTimeout(7000);
        connection.setConnectTimeout(7000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", mUserAgent);

        connection.connect();
    }
}
