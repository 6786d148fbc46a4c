/*
 * Adds a product catalog query to the single pay call, with results delivered through
 * GlobalPayListener.onLocalizedProducts.
 */
package com.dravorio.sdk.payment;

import java.util.List;

public interface IGlobalPay extends IPay{

    /**
     * 本地化获取商品信息
     * 调用此方法后需要实现接口[GlobalPayListener.onLocalizedProducts]
     *
     * @param productIds 要查询的商品ID集合
     */
    void localizedProducts(List<String> productIds);
}
