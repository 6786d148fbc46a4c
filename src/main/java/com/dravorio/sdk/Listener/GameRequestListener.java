/*
 * Callback giving a result code, a message, a request ID and recipient ID strings.
 */
package com.dravorio.sdk.Listener;

import java.util.List;

public interface GameRequestListener {
    void requestCallback(int code, String message, String requestId, List<String> recipients);
}
