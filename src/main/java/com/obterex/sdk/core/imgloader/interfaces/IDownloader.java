/*
 * Declares a downloader with four overloads: by request alone, to a target file with an IFileReady
 * callback, by request with OnDownloadComplete, or into a stream.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;
import java.io.OutputStream;

public interface IDownloader {

    void download(final Request request);

    void download(final String url, final File targetFile, IFileReady listener);

    void download(final Request request, OnDownloadComplete listener);

    /**
     * 直接从指定url下载文件，写入输出流
     */
    boolean download(String url, OutputStream os);

}
