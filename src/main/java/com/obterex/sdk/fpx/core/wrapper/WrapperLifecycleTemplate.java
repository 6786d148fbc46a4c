package com.obterex.sdk.fpx.core.wrapper;

/**
 * The plugin behind a module (for cms, the CmsTemplate that sdk_list names).
 */
public abstract class WrapperLifecycleTemplate {
}
