package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obterex.sdk.core.imgloader.interfaces.ICache;
import com.obterex.sdk.core.imgloader.interfaces.ITransformBitmap;
import com.obterex.sdk.core.imgloader.interfaces.ITransformDrawable;
import com.obterex.sdk.core.imgloader.interfaces.OnDownloadComplete;

import java.io.File;

/**
 * One image load, built by FPLoader.load(...) and started by into(view). The source is a resource
 * id, an http(s) URL, an "android_asset://" name or a "file://" path.
 */
public final class Request {

    private static final String ASSETS_PREFIX = "android_asset://";
    private static final String FILE_PREFIX = "file://";

    /** The disk cache every request shares, so that downloads of one URL are made once. */
    private static ICache sCache;

    final String mImgPath;
    final Integer mImgId;
    final Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
    // Integer.MAX_VALUE decodes at full size
    int mWidth = Integer.MAX_VALUE;
    int mHeight = Integer.MAX_VALUE;
    // a resource id, a File or an assets or file path
    Object mPlaceholder;
    Object mError;
    View mTargetView;
    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    boolean mAutoMirrored;
    private boolean mAsDrawable;
    private OnDownloadComplete mOnDownloadComplete;

    Request(String path) {
        mImgPath = path;
        mImgId = null;
    }

    Request(int id) {
        mImgPath = null;
        mImgId = id;
    }

    public Request asDrawable() {
        mAsDrawable = true;
        return this;
    }

    /** Decodes to at most size x size pixels. */
    public Request size(int size) {
        mWidth = size;
        mHeight = size;
        return this;
    }

    /** Loads into the view: an ImageView's image, or any other view's background. */
    public void into(View view) {
        mTargetView = view;
        // a later request for the same view replaces this one (FPWorker checks the tag)
        view.setTag(this);
        new FPWorker().startWork(this);
    }

    boolean isAsFile() {
        // no builder in the tree asks for a file
        return false;
    }

    boolean isAsDrawable() {
        return mAsDrawable;
    }

    boolean isUseMemoryCache() {
        return true;
    }

    boolean isValidSource() {
        return mImgId != null ? mImgId != 0 : !TextUtils.isEmpty(mImgPath);
    }

    boolean isFromNet(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    boolean isFromAssets(String path) {
        return path != null && path.startsWith(ASSETS_PREFIX);
    }

    String toAssetsName(String path) {
        return path.substring(ASSETS_PREFIX.length());
    }

    boolean isFromFile(String path) {
        return path != null && (path.startsWith(FILE_PREFIX) || path.startsWith("/"));
    }

    String toFileName(String path) {
        return path.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : path;
    }

    boolean isFromId(Object source) {
        return source instanceof Integer;
    }

    boolean isFile(Object source) {
        return source instanceof File;
    }

    String sourceKey() {
        return mImgId != null ? "res:" + mImgId : mImgPath;
    }

    /** The memory cache holds the decoded, bitmap-transformed image at this size. */
    String memoryCacheKey() {
        return sourceKey() + "#" + mWidth + "x" + mHeight + "#" + mBitmapConfig
                + (mTransformBitmap == null ? "" : "#" + mTransformBitmap.getKey(this));
    }

    String placeholderKey() {
        return "placeholder:" + mPlaceholder + "#" + mWidth + "x" + mHeight;
    }

    ICache cache() {
        synchronized (Request.class) {
            if (sCache == null) {
                sCache = new DefCacheImpl();
            }
            return sCache;
        }
    }

    Request setOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        mOnDownloadComplete = onDownloadComplete;
        return this;
    }

    /**
     * Hands the downloaded file (null on failure) to the listener once. The listener is cleared
     * first, so that one which calls back into this method ends there.
     */
    void downloadComplete(File file) {
        OnDownloadComplete listener = mOnDownloadComplete;
        mOnDownloadComplete = null;
        if (listener != null) {
            listener.complete(this, file);
        }
    }
}
