/*
 * Builds a nine-patch Drawable from a loaded bitmap. It may first rescale the bitmap by a fixed
 * factor, then asks the subclass for stretch regions sized to that bitmap, and passes both to
 * FPDecoder.to9Patch with the resources of FPSDK.getActivity(). The key includes the scale, so
 * results at different scales stay distinct.
 */
package com.obterex.sdk.core.imgloader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.FPDecoder;
import com.obterex.sdk.core.imgloader.Request;
import com.obterex.sdk.core.imgloader.interfaces.ITransformDrawable;

public abstract class TransformTo9Patch implements ITransformDrawable {

    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        // Scales only when the factor differs from 1 by more than 0.05; for example, 1.04 uses the
        // bitmap as is, while 1.5 turns a 100x40 bitmap into 150x60.
        if (Math.abs(scale - 1f) > 0.05) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Regions are computed from the scaled size, so they match the bitmap that is passed
            // on rather than the original.
            int[] ninePatchX = getDivX(bm.getWidth());
            int[] ninePatchY = getDivY(bm.getHeight());
            return FPDecoder.to9Patch(
                    FPSDK.getActivity().getResources(),
                    bm,
                    ninePatchX,
                    ninePatchY,
                    null);
        } else {
            int[] ninePatchX = getDivX(bitmap.getWidth());
            int[] ninePatchY = getDivY(bitmap.getHeight());
            return FPDecoder.to9Patch(
                    FPSDK.getActivity().getResources(),
                    bitmap,
                    ninePatchX,
                    ninePatchY,
                    null);
        }
    }

    @Override
    public String getKey(Request request) {
        // The key embeds the scale; a scale of 1.5 gives transform2drawable&scale=1.5.
        return "transform2drawable&scale=" + scale;
    }


    /**
     * @param width 需要拉伸的宽度，是拉伸的部分，并非原始的宽度，用于计算需要拉伸的区域 首尾端有1个像素的空白区域，就是[1,2,3,4,5,6,7,8,9]
     * @return [2,2,4,4,6,8]    偶数数组，成对出现，表示可以拉伸的区域，表示：2到3拉伸，4到5拉伸， 错误的写法有：    [2,3,4,5,7,8]、 [1,2,3,4,5]、[2,5]
     */

    public abstract int[] getDivX(int width);


    /**
     * @param height 需要拉伸的高度，是拉伸的部分，并非原始的高度，用于计算需要拉伸的区域 首尾端有1个像素的空白区域，就是[1,2,3,4,5,6,7,8,9]
     */
    public abstract int[] getDivY(int height);

}
