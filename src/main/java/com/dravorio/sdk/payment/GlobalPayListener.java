package com.dravorio.sdk.payment;

import java.util.List;

/**
 * Adds repair-order, purchase-finished and localized-product callbacks to the basic pay result.
 */
public interface GlobalPayListener extends PayListener {

    /**
     * 异步方法（非主线程执行）
     * 补单订单校验回调，可对异常订单上报给游戏平台，供运营决策。
     *
     * @param code  错误码
     * @param msg   错误消息
     * @param order 支付订单信息
     */
    void onRepairOrder(int code, String msg, PZOrder order);

    /**
     * 支付结束后的回调通知。
     *
     * @param order 支付订单信息
     */
    void onPurchasedFinish(PZOrder order);

    /**
     * 本地化获取产品信息回调
     *
     * @param code        错误码
     * @param msg         错误消息
     * @param productList 商品信息列表，失败时为 null
     */
    void onLocalizedProducts(int code, String msg, List<PZProduct> productList);
}
