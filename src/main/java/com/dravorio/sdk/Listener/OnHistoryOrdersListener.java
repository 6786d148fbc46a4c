/*
 * Callback delivering a result code, a message and a list of PZOrder records.
 */
package com.dravorio.sdk.Listener;

import com.dravorio.sdk.payment.PZOrder;

import java.util.List;

public interface OnHistoryOrdersListener {

    void onHistoryOrders(int code, String message, List<PZOrder> orderList);
}
