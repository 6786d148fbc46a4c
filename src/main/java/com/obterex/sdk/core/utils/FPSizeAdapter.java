/*
 * Scales sizes from a fixed design width and height to the current activity's content view, using
 * one uniform factor so proportions hold.
 */
package com.obterex.sdk.core.utils;

import android.view.ViewGroup;

/**
 * @title 适配器
 * @description 给定固定的设计高宽，在所有手机上按照原比例计算出该屏幕实际对应大小
 */
public final class FPSizeAdapter {
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final float mScale;

    private FPSizeAdapter(int width, int height) {
        ViewGroup viewGroup = FPUIUtil.getActivityContentView();

        // The smaller ratio makes the design fit inside the view on both axes; e.g. a 720x1280
        // design on a 1080x1600 view gives min(1.5, 1.25) = 1.25. A view not yet laid out reports
        // 0, giving a scale of 0.
        mScale = Math.min(viewGroup.getWidth() * 1.0f / width, viewGroup.getHeight()  * 1.0f / height);
        mScreenWidth = viewGroup.getWidth();
        mScreenHeight = viewGroup.getHeight();
    }

    public float realScale() {
        return mScale;
    }

    /**
     * Truncates toward zero, e.g. scale 1.25 times 13 is 16.25, returned as 16.
     */
    public int realSize(float size) {
        return (int)(this.mScale*size);
    }

    public float realSizeF(float size) {
        return this.mScale*size;
    }

    public int scWidth() {
        return mScreenWidth;
    }

    public int scHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return "FPSizeAdapter{" +
                "mScale=" + mScale +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                '}';
    }

    public static FPSizeAdapter obtain(int width, int height) {
        return new FPSizeAdapter(width, height);
    }

}
