/*
 * Two-level image cache: a bitmap LruCache shared by every instance, and a per-instance
 * DiskLruCache whose directory and version the subclass chooses. getFileFromNet downloads into the
 * disk cache and merges concurrent requests for one key, so only the first download runs and every
 * waiting request gets its result. Disk files are decoded at the request's size and config.
 */
package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.obterex.sdk.core.imgloader.cache.DiskLruCache;
import com.obterex.sdk.core.imgloader.interfaces.ICache;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 缓存实现
 */
@SuppressWarnings({"unused"})
public abstract class BaseCache implements ICache {

    private static final LruCache<String, Bitmap> sMemoryCache;
    static {
        // maxMemory in bytes becomes KB and then a sixteenth of it: 256 MB gives 16384 KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8 / 2);
        sMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized in KB to match the limit, so a 1000x1000 ARGB_8888 bitmap, at
                // 4000 bytes per row, counts as 3906.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    // Maps each key to the requests waiting on its download, the first being the one downloading;
    // created lazily and touched only in synchronized methods.
    private LinkedHashMap<String, List<Request>> mCurrentNetTasks;

    private DiskLruCache mDiskCache;

    protected BaseCache() {
        try {
            // Both abstract hooks run during this constructor, before subclass fields are set. On
            // failure only an error is logged and mDiskCache stays null.
            File cacheDir = initDiskCacheDir();
            mDiskCache = DiskLruCache.open(cacheDir, getDiskCacheVersion(), Long.MAX_VALUE);
        } catch (Exception e) {
            FPLog.e("[BaseCache] create disk cache failed", e);
        }
    }

    public abstract File initDiskCacheDir();

    public abstract String getDiskCacheVersion();

    @Override
    public File getFileFromDisk(String key) {
        return mDiskCache.getFile(key);
    }

    @Override
    public void getFileFromNet(final String key, final Request request) {
        // A later request for a key that is already downloading is only queued; it is answered
        // when the first download finishes.
        if (!checkIsNewTaskAndAddToList(request, key)) {
            return;
        }
        try {
            File file = null;
            DiskLruCache.Editor editor = mDiskCache.edit(key);
            if (editor == null) {
                FPLog.d("[BaseCache|getFileFromNet] read disk cache failed: " + request.mImgPath);
            } else {
                OutputStream os = editor.newOutputStream();
                boolean success = FPLoader.download(request.mImgPath, os);
                if (success) {
                    // Commit on success, abort otherwise; the flush and the dispatch below follow
                    // in both cases.
                    editor.commit();
                } else {
                    editor.abort();
                }
                mDiskCache.flush();
                file = editor.getOutputFile();
            }
            dispenseDownloadResult(key, file);
        } catch (Exception e) {
            FPLog.w("[BaseCache|getFileFromNet] " + request.toString(), e);
            // The key leaves the running-task map, and every request queued for it gets no file.
            dispenseDownloadResult(key, null);
        }
    }

    // Synchronized with dispenseDownloadResult so adding and removing a key's list cannot
    // interleave. With requests A then B for key k, A creates [A] and gets true, and B makes [A,
    // B] and gets false.
    private synchronized boolean checkIsNewTaskAndAddToList(Request request, String key) {
        if (mCurrentNetTasks == null) {
            mCurrentNetTasks = new LinkedHashMap<>();
        }
        boolean newTask = true;
        List<Request> taskList = mCurrentNetTasks.get(key);
        if (taskList == null) {
            taskList = new ArrayList<>();
            taskList.add(request);
            mCurrentNetTasks.put(key, taskList);
        } else {
            taskList.add(request);
            newTask = false;
        }
        return newTask;
    }

    private synchronized void dispenseDownloadResult(String key, File file) {
        if (mCurrentNetTasks == null) {
            return;
        }
        // The list is removed before notifying, so a request that arrives later starts a new
        // download; callbacks run while this lock is held.
        List<Request> requestList = mCurrentNetTasks.remove(key);
        if (requestList == null || requestList.isEmpty()) {
            FPLog.w("[BaseCache|dispenseDownloadResult] not found task queue: " + key);
            return;
        }
        for (Request request : requestList) {
            request.downloadComplete(file);
        }
    }

    @Override
    public Bitmap getBitmapFromDisk(String key, Request request) {
        File file = mDiskCache.getFile(key);
        if (file == null) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Decoded at the request's target size and bitmap config; any failure yields null, and
            // the stream is closed either way.
            return FPDecoder.decodeFD(inputStream.getFD(),request.mBitmapConfig,
                    request.mWidth,request.mHeight);
        } catch (Exception e) {
            FPLog.w("[BaseCache|loadBitmapFromDisk] decode failed: " + request, e);
            return null;
        } finally {
            FPIOUtil.close(inputStream);
        }
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        // An existing live entry is kept rather than replaced; getBitmapFromMemory drops a
        // recycled one, so that one can be replaced.
        if (bitmap != null && !TextUtils.isEmpty(key) && getBitmapFromMemory(key) == null) {
            sMemoryCache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap getBitmapFromMemory(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = sMemoryCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            // 已回收的Bitmap不可再用, 从内存缓存中移除
            removeFromMemory(key);
            return null;
        } else {
            return bitmap;
        }
    }

    @Override
    public Bitmap removeFromMemory(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return sMemoryCache.remove(key);
    }

    @Override
    public void clearAllMemory() {
        // The memory cache is static, so this empties it for every BaseCache instance.
        sMemoryCache.evictAll();
    }

    @Override
    public File getDiskCacheDir() {
        return mDiskCache.getDirectory();
    }

}
