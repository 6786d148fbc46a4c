package com.dravorio.sdk.payment;

/**
 * Final result of a pay call; order is null when no order exists.
 */
public interface PayListener {
    /**
     * 支付结束后的回调通知。
     *
     * @param code  错误码
     * @param msg   错误消息
     * @param order 支付订单信息
     */
    void onPayFinish(int code, String msg, PZOrder order);
}
