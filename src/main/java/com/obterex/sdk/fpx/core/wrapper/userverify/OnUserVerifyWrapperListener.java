package com.obterex.sdk.fpx.core.wrapper.userverify;

/**
 * The listener of a user-verify module.
 */
public interface OnUserVerifyWrapperListener {
}
