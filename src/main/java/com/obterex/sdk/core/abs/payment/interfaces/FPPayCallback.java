/*
 * Receives result codes and error messages for payment, product-list initialization and
 * consumption.
 */
package com.obterex.sdk.core.abs.payment.interfaces;

public interface FPPayCallback {

  void onPayFinish(int resultCode, String errMsg);

  void onPayInitFinish(int resultCode, String errMsg);

  void onConsumeFinish(int resultCode, String errMsg);
}
