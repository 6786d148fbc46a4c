/*
 * Callback reporting a single boolean result for a permission being granted.
 */
package com.dravorio.sdk.Listener;

public interface PermissionGrantedListener {
    void onPermissionGranted(boolean result);

}
