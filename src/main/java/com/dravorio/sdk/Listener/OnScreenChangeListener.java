/*
 * Callback told the name of the current screen, as a string.
 */
package com.dravorio.sdk.Listener;

public interface OnScreenChangeListener {
    void onScreenChanged(String currentScreen);
}
