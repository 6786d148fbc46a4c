/*
 * Defines what a cms plugin must supply: attaching with its config, opening with the call's
 * parameters, and its name and version. init is optional.
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * A cms plugin, named in the cms module's sdk_list. Besides these, CmsWrapper calls its public
 * functions that take the call's Map by name.
 */
public abstract class CmsTemplate extends WrapperLifecycleTemplate {

    /**
     * config is the plugin's own sdk_list entry.
     */
    public abstract void attachBaseContext(Context context, String config);

    /**
     * Empty by default, so a plugin overrides it only when it has work to do.
     */
    public void init() {
    }

    public abstract void open(Map<String, Object> paramsMap);

    public abstract String getName();

    public abstract String getVersion();
}
