/*
 * Callback reporting the boolean result of a permission request.
 */
package com.dravorio.sdk.Listener;

public interface PermissionResultListener {
    void onPermissionResult(boolean result);

}
