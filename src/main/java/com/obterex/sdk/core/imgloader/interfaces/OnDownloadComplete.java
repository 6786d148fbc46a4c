package com.obterex.sdk.core.imgloader.interfaces;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;

/**
 * 本地文件存在后的回调
 */
public interface OnDownloadComplete {
    /**
     * @param result 文件存储结果 null时 为下载失败
     */
    void complete(Request request, File result);
}
