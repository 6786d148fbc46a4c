/*
 * Static helpers decode bitmaps from a file descriptor, an asset or a resource, each in two
 * passes. A bounds-only pass fills outWidth and outHeight, calInSampleSize picks a sample size
 * from those and the requested size, and a second pass decodes the pixels. Failures are logged and
 * give null. to9Patch wraps a bitmap in a NinePatchDrawable by packing its chunk into a byte
 * array.
 */
package com.obterex.sdk.core.imgloader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 加载图片
 */
@SuppressWarnings({"WeakerAccess","unused"})
public final class FPDecoder {

    public static Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int w, int h) {
        try {
            BitmapFactory.Options preOptions = new BitmapFactory.Options();
            preOptions.inPreferredConfig = config;
            preOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no bitmap and only fills the size fields.
            BitmapFactory.decodeFileDescriptor(fd, null, preOptions);
            preOptions.inSampleSize = calInSampleSize(preOptions, w, h);
            preOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, preOptions);
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFD] decode failed", e);
        }
        return null;
    }

    public static Bitmap decodeFromAssets(String path, Bitmap.Config config, int w, int h) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream stream = null;
        InputStream copyStream = null;
        try {
            BitmapFactory.Options preOptions = new BitmapFactory.Options();
            preOptions.inJustDecodeBounds = true;
            // The asset is opened in ACCESS_RANDOM mode; if the stream cannot mark, a second
            // stream of the same asset is opened for the pixel pass.
            stream = FPSDK.getAppContext().getAssets().open(path, AssetManager.ACCESS_RANDOM);
            if (stream.markSupported()) {
                // The read limit is available(), so the bounds pass may read that far and reset
                // still returns to the start.
                stream.mark(stream.available());
            } else {
                copyStream = FPSDK.getAppContext().getAssets().open(path);
            }
            BitmapFactory.decodeStream(stream, null, preOptions);
            preOptions.inSampleSize = calInSampleSize(preOptions, w, h);
            preOptions.inPreferredConfig = config;
            preOptions.inJustDecodeBounds = false;
            Bitmap bitmap;
            if (stream.markSupported()) {
                stream.reset();
                bitmap = BitmapFactory.decodeStream(stream, null, preOptions);
            } else {
                bitmap = BitmapFactory.decodeStream(copyStream, null, preOptions);
            }
            return bitmap;
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFromAssets] decode stream failed", e);
        } finally {
            // Closes both streams whichever branch ran.
            FPIOUtil.close(stream, copyStream);
        }
        return null;
    }

    public static Bitmap decodeFromRes(int resId, Bitmap.Config config, int w, int h) {
        // Resource id 0 is treated as no image.
        if (resId == 0) {
            return null;
        }
        try {
            BitmapFactory.Options preOptions = new BitmapFactory.Options();
            preOptions.inJustDecodeBounds = true;
            Resources resources = FPSDK.getAppContext().getResources();
            BitmapFactory.decodeResource(resources, resId, preOptions);
            preOptions.inSampleSize = calInSampleSize(preOptions, w, h);
            preOptions.inPreferredConfig = config;
            preOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resId, preOptions);
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFromRes] decode failed", e);
        }
        return null;
    }

    public static Drawable to9Patch(Resources resources, Bitmap bitmap,
                                    int[] xDivs, int[] yDivs, Rect rect) {
        // The size fits the writes exactly: 4 header bytes plus seven ints make 32, then 4 bytes
        // for each div and for each of the 9 trailing ints; 2 x divs and 2 y divs give 32 + 8 + 8
        // + 36 = 84.
        int length = xDivs.length * 4 + yDivs.length * 4 + 9 * 4 + 4 * 8;
        ByteBuffer buffer = ByteBuffer.allocate(length)
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 0x01);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) 0x09);
        buffer.putInt(0); // skip 0
        buffer.putInt(0); // skip 0
        if (rect == null) {
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            // A null rect is written as zeros and replaced by an empty Rect, because the same rect
            // is handed to the drawable as padding.
            rect = new Rect(0, 0, 0, 0);
        } else {
            // Written in left, right, top, bottom order.
            buffer.putInt(rect.left);
            buffer.putInt(rect.right);
            buffer.putInt(rect.top);
            buffer.putInt(rect.bottom);
        }
        buffer.putInt(0);
        for (int xDiv : xDivs) {
            buffer.putInt(xDiv);
        }
        for (int yDiv : yDivs) {
            buffer.putInt(yDiv);
        }
        for (int i = 0; i < 9; i++) {
            buffer.putInt(0x01);
        }
        byte[] array = buffer.array();
        return new NinePatchDrawable(resources, bitmap, array, rect, null);
    }

    private static int calInSampleSize(BitmapFactory.Options options,
                                       int reqWidth, int reqHeight) {
        // 原图的尺寸
        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;
        int inSampleSize;
        // 如果原图的尺寸小于请求的尺寸即无需inSampleSize
        if (rawWidth <= reqWidth && rawHeight <= reqHeight) {
            inSampleSize = 1;
        } else {
            // 原图的宽高与请求的宽高之比
            inSampleSize = (int) Math.min(rawWidth / (float) reqWidth,
                    rawHeight / (float) reqHeight);
        }
        return inSampleSize;
    }

}
