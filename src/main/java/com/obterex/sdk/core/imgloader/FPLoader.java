/*
 * Process-wide entry point for the image loader. Static methods build Requests from a path or a
 * resource id and route work through one shared instance that holds the downloader and two task
 * limiters, one for image loading and one for downloads.
 */
package com.obterex.sdk.core.imgloader;

import com.obterex.sdk.core.imgloader.interfaces.IDownloader;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.core.utils.thread.limiter.TaskLimiter;

import java.io.OutputStream;

/**
 * Desc: loader
 */
@SuppressWarnings("WeakerAccess")
public final class FPLoader {

    /**
     * Created eagerly when the class loads, so the limiters and the downloader exist before the
     * first request.
     */
    private static final FPLoader INSTANCE = new FPLoader();
    private final TaskLimiter mTaskLimiter = new TaskLimiter(3, FPThreadUtil.executor());
    /**
     * A separate instance from mTaskLimiter, so download tasks queue apart from image-loading
     * tasks even though both use the same executor.
     */
    private final TaskLimiter mDownloadTaskLimiter = new TaskLimiter(3, FPThreadUtil.executor());
    private final IDownloader mDownloader;

    private FPLoader() {
        mDownloader = new FPDownloader();
    }

    public static Request load(final String path) {
        return new Request(path);
    }

    public static Request load(final int rid) {
        return new Request(rid);
    }

    /**
     * Runs synchronously on the calling thread and closes os.
     */
    public static boolean download(String url, OutputStream os) {
        return INSTANCE.mDownloader.download(url, os);
    }

    static void startLoadImage(Runnable task) {
        INSTANCE.mTaskLimiter.exec(task);
    }

    static IDownloader downloaderImpl() {
        return INSTANCE.mDownloader;
    }

    static void startDownload(Runnable task) {
        INSTANCE.mDownloadTaskLimiter.exec(task);
    }
}
