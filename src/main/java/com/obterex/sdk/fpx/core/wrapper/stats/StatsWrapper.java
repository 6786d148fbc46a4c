/*
 * Exposes stats tracing as a core wrapper through one shared instance. init passes params to
 * BaseCoreWrapper, then hands the "gameId" param to WrapperInternal, which sets up the log agent.
 * callFunction sends the "stats" function to WrapperInternal.trace and returns null. Any other
 * name goes to ClassUtils.invoke with the internal object. No lifecycle template is offered.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class StatsWrapper extends BaseCoreWrapper {

    private static final StatsWrapper sInstance = new StatsWrapper();
    private final WrapperInternal mInternal = new WrapperInternal();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        mInternal.init(params.get("gameId"));
    }

    @Override
    public Object callFunction(String t_function, Map<String, Object> params) {
        if (t_function.equals("stats")) {
            mInternal.trace(params);
            return null;
        } else {
            // The result of ClassUtils.invoke is returned to the caller as it is.
            return ClassUtils.invoke(mInternal, "stats", t_function, params);
        }
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

}
