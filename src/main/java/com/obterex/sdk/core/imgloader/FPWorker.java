/*
 * Turns a Request into a bitmap or drawable on its target view. startWork hands file-only requests
 * to the downloader; for the rest it tries the memory cache, then queues loadImage on the loader's
 * limiter. loadImage picks memory, disk, network or a local source. Each path it starts ends in
 * loadImageComplete, which transforms and caches the bitmap, and then in updateUI, which applies a
 * drawable transform or the error image and posts an UpdateViewRunnable to the UI thread. The
 * view's tag, compared by identity with the Request, decides whether a posted result still
 * applies.
 */
package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.interfaces.IWorker;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Desc: worker
 */
class FPWorker implements IWorker {

    @Override
    public void startWork(Request request) {
        // File requests never decode a bitmap; the downloader delivers the File through the
        // request's own completion.
        if (request.isAsFile()) {
            FPLoader.downloaderImpl().download(request);
        } else {
            // A memory hit is served on the caller's thread without queueing.
            if (fromMemoryCacheLoadSuccess(request)) {
                return;
            }
            FPLoader.startLoadImage(() -> loadImage(request));
        }
    }

    @Override
    public void loadImage(Request request) {
        // Checked again because another request for the same key may have filled the cache while
        // this task waited in the limiter.
        if (fromMemoryCacheLoadSuccess(request)) {
            return;
        }

        Bitmap bitmap;
        if (request.isFromNet(request.mImgPath)) {
            final String cacheKey = request.sourceKey();
            bitmap = request.cache().getBitmapFromDisk(cacheKey, request);
            // load from disk cache
            if (bitmap != null) {
                // A disk hit skips both the placeholder and the network.
                loadImageComplete(request, bitmap);
                return;
            }

            // first deliver placeholder if exist.
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) {
                final Bitmap placeholder = loadPlaceholder(request, request.placeholderKey());
                deliveryPlaceholderToUIThread(request, placeholder);
            }
            // Download image from network, then decode the downloaded file.
            FPLoader.downloaderImpl().download(request, (req, file) -> loadImageComplete(req, loadLocalFile(req, file)));
        } else {
            // from resource.
            bitmap = request.mImgId != null ? loadLocalId(request, request.mImgId) :
                    loadLocalResource(request, request.mImgPath);
            // An id takes precedence over mImgPath; an unrecognised path yields null, which
            // updateUI turns into the error image if one is set.
            loadImageComplete(request, bitmap);
        }
    }

    @Override
    public void loadImageComplete(Request request, Bitmap bitmap) {
        // The transform may return null, which skips caching and falls back to the error image.
        if (bitmap != null && request.mTransformBitmap != null) {
            // apply bitmap transform
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }
        // The transformed bitmap, not the decoded one, is cached under memoryCacheKey, so later
        // memory hits skip the transform.
        if (bitmap != null && request.isUseMemoryCache()) {
            request.cache().addToMemoryCache(request.memoryCacheKey(), bitmap);
        }
        updateUI(request, bitmap);
    }

    @Override
    public void updateUI(Request request, Bitmap bitmap) {
        Drawable drawable = null;

        if (bitmap != null && request.mTransformDrawable != null) {
            drawable = request.mTransformDrawable.transform(request, bitmap);
            // The bitmap is recycled after wrapping only when memory caching is off; with caching
            // on, loadImageComplete stored it and later requests would get it back.
            if (drawable != null && !bitmap.isRecycled() && !request.isUseMemoryCache()) {
                bitmap.recycle();
            }
        }

        if (drawable == null) {
            // The error source is typed by its runtime class: an Integer is a resource id, a File
            // is read from disk, anything else is treated as a String path. A null result leaves
            // nothing to show.
            if (bitmap == null && request.mError != null) {
                if (request.isFromId(request.mError)) {
                    bitmap = loadLocalId(request, (Integer) request.mError);
                } else if (request.isFile(request.mError)) {
                    bitmap = loadLocalFile(request, ((File) request.mError).getPath());
                } else {
                    bitmap = loadLocalResource(request, (String) request.mError);
                }
            }

            // A null bitmap still posts an update, so the view is cleared to null and its tag is
            // released.
            if (request.isAsDrawable()) {
                if (bitmap != null) {
                    drawable = new BitmapDrawable(FPSDK.getActivity().getResources(), bitmap);
                }
                FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView,
                        drawable, request, true));
            } else {
                FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView,
                        bitmap, request, true));
            }
        } else {
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView,
                    drawable, request, true));
        }
    }

    private boolean fromMemoryCacheLoadSuccess(Request request) {
        // Memory hits still go through updateUI, so drawable transforms and the tag check apply to
        // them as well.
        if (request.isUseMemoryCache()) {
            Bitmap bitmap = request.cache().getBitmapFromMemory(request.memoryCacheKey());
            if (bitmap != null) {
                updateUI(request, bitmap);
                return true;
            }
        }
        return false;
    }

    private Bitmap loadLocalResource(Request request, String name) {
        // The request classifies the name: asset names are decoded from assets, file names are
        // converted to a path and read from disk, and anything else returns null.
        if (request.isFromAssets(name)) {
            String fileName = request.toAssetsName(name);
            return FPDecoder.decodeFromAssets(fileName, request.mBitmapConfig,
                    request.mWidth, request.mHeight);
        } else if (request.isFromFile(name)) {
            return loadLocalFile(request, request.toFileName(name));
        }
        return null;
    }

    private Bitmap loadLocalFile(Request request, File file) {
        if (file == null) {
            return null;
        }
        return loadLocalFile(request, file.getPath());
    }

    /**
     * An empty or null path returns null, and decode errors are logged and also return null, so
     * callers get either a bitmap or null.
     */
    private Bitmap loadLocalFile(Request request, String path) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(path)) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(path);
                // The stream stays open only for the decode and is closed in finally on every
                // path.
                bitmap = FPDecoder.decodeFD(stream.getFD(), request.mBitmapConfig,
                        request.mWidth, request.mHeight);
            } catch (Exception e) {
                FPLog.w("[FPWorker|loadLocalFile] load file failed: " + request, e);
            } finally {
                FPIOUtil.close(stream);
            }
        }
        return bitmap;
    }

    private Bitmap loadLocalId(Request request, Integer id) {
        return FPDecoder.decodeFromRes(id, request.mBitmapConfig, request.mWidth, request.mHeight);
    }

    /**
     * With memory caching on, the placeholder is looked up and stored under placeholderKey,
     * separate from the image key; without it the placeholder is decoded anew each time. Any
     * exception is logged and gives null.
     */
    private Bitmap loadPlaceholder(Request request, String key) {
        Bitmap placeholder = null;
        try {
            if (request.isUseMemoryCache()) {
                placeholder = request.cache().getBitmapFromMemory(key);
                if (placeholder == null) {
                    if (request.isFromId(request.mPlaceholder)) {
                        placeholder = loadLocalId(request, (Integer) request.mPlaceholder);
                    } else if (request.isFile(request.mPlaceholder)) {
                        placeholder = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                    } else {
                        placeholder = loadLocalResource(request, (String) request.mPlaceholder);
                    }
                    if (placeholder != null) {
                        request.cache().addToMemoryCache(key, placeholder);
                    }
                }
            } else {
                if (request.isFromId(request.mPlaceholder)) {
                    placeholder = loadLocalId(request, (Integer) request.mPlaceholder);
                } else if (request.isFile(request.mPlaceholder)) {
                    placeholder = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                } else {
                    placeholder = loadLocalResource(request, (String) request.mPlaceholder);
                }
            }
        } catch (Exception e) {
            FPLog.w("[FPWorker|loadPlaceholder] load placeholder failed, placeholder: " + request.mPlaceholder, e);
        }
        return placeholder;
    }

    private void deliveryPlaceholderToUIThread(Request request, Bitmap bitmap) {
        // A request without a view has nowhere to show a placeholder.
        if (request.mTargetView == null) {
            return;
        }
        // An ImageView gets the bitmap directly; any other view gets it wrapped as a
        // BitmapDrawable for its background.
        if (request.mTargetView instanceof ImageView) { // ImageView
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, false));
        } else { // other views get the placeholder as background
            BitmapDrawable drawable = new BitmapDrawable(request.mTargetView.getResources(), bitmap);
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, false));
        }
    }

    /**
     * Carries one result to the UI thread. The chosen constructor sets either bitmap or drawable,
     * and isBitmap records which one.
     */
    private static class UpdateViewRunnable implements Runnable {
        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        private final Request tag;
        private final boolean isBitmap;
        /**
         * False for placeholders, so the tag survives for the final result; true for final
         * results, so a later runnable for the same request is ignored.
         */
        private final boolean isClearTag;

        private UpdateViewRunnable(View targetView, Bitmap bitmap,
                                   Request request, boolean isClearTag) {
            this.target = targetView;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = request;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
        }

        private UpdateViewRunnable(View targetView, Drawable drawable,
                                   Request request, boolean isClearTag) {
            this.target = targetView;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = request;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Identity check: the update is dropped if the view was rebound to another Request or
            // a final result already cleared the tag.
            if (target != null && target.getTag() == tag) {
                if (isClearTag) target.setTag(null);
                try {
                    if (!isBitmap) {
                        // setAutoMirrored exists from API 19 (KITKAT); on older devices the
                        // drawable is set unmirrored.
                        if (drawable != null && tag.mAutoMirrored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            drawable.setAutoMirrored(true);
                        }
                        if (target instanceof ImageView) {
                            ((ImageView) target).setImageDrawable(drawable);
                        } else {
                            // Other views get the drawable as their background; a null drawable
                            // removes the background.
                            target.setBackground(drawable);
                        }
                    } else {
                        ((ImageView) target).setImageBitmap(bitmap);
                    }

                    // A warning is logged only when nothing was shown for a source the request
                    // considers valid.
                    if (bitmap != null || drawable != null || !tag.isValidSource()) {
                        return;
                    }

                    FPLog.w("[FPWorker|NotFoundResource]==> " + this);
                } catch (final Exception e) {
                    // Any failure while setting the view, including the ImageView cast on the
                    // bitmap path, is logged instead of being thrown on the UI thread.
                    FPLog.e("[FPWorker|UpdateViewRunnable]==> failed", e);
                }
            }
        }

        @Override
        public String toString() {
            // Used by the not-found warning; the target and images print through their own
            // toString.
            return "UpdateViewRunnable{" +
                    "target=" + target +
                    ", bitmap=" + bitmap +
                    ", drawable=" + drawable +
                    ", isBitmap=" + isBitmap +
                    ", isClearTag=" + isClearTag +
                    '}';
        }
    }
}
