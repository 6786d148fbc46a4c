/*
 * Callback handed one event, as a string, to handle.
 */
package com.dravorio.sdk.Listener;

public interface RUMHandleEvent {
    void handleEvent(String event);
}
