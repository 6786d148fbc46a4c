package com.dravorio.sdk.payment;

import android.app.Activity;

/**
 * Single entry point for buying one product from an activity.
 */
public interface IPay {
    /**
     * 支付方法，调用此方法会自动为用户创建支付订单
     *
     * @param activity 当前 Activity
     * @param product  商品信息
     */
    void pay(final Activity activity, PZProduct product);
}
