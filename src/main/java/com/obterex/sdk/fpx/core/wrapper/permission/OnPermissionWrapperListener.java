/*
 * A single callback marking the end of the permission requests.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * Told when the permission module is done asking.
 */
public interface OnPermissionWrapperListener {
    void onComplete();
}
