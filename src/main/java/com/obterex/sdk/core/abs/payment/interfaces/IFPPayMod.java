package com.obterex.sdk.core.abs.payment.interfaces;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment module contract; every operation is keyed by payId, and only product-list initialization
 * reports back through an FPPayCallback.
 */
public interface IFPPayMod {

  /**
   * 支付
   *
   * @param payId
   * @param obj
   */
  void pay(int payId, JSONObject obj);

  /**
   * 获取创建订单参数
   *
   * @param obj
   * @return
   */
  Map<String, Object> getCreateOrderParams(int payId, JSONObject obj);

  /**
   * 初始化商品列表
   *
   * @param productIds
   * @param callback
   */
  void initProductList(int payId, JSONArray productIds, FPPayCallback callback);

  /**
   * 消耗商品
   *
   * @param productId
   */
  void consumePurchase(int payId, String productId);
}
