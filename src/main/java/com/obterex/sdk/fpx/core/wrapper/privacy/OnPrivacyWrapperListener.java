/*
 * A single callback carrying whether the player agreed.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

/**
 * The player's answer to the privacy module.
 */
public interface OnPrivacyWrapperListener {
    void onResult(boolean agree);
}
