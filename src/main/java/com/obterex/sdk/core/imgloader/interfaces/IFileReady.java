package com.obterex.sdk.core.imgloader.interfaces;

import java.io.File;

/**
 * 本地文件存在后的回调
 */
public interface IFileReady {

    /**
     * file 文件存储结果 null时 为下载失败， url为null，表示没有下载
     */
    void onReady(File file, String url);
}
