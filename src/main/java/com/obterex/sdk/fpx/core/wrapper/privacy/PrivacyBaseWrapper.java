/*
 * The base type that ClassUtils checks privacy modules against.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * Base for the privacy module, which BaseWrapperManager starts before any other: the others start
 * only once the player agrees.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    /**
     * Overloads rather than overrides the base init, so a call that passes an OnWrapperListener
     * still reaches the base's empty version.
     */
    public abstract void init(Map<String, String> params, OnPrivacyWrapperListener listener);
}
