/*
 * Singleton wrapper that lets the base class handle each lifecycle step first and then forwards it
 * to WrapperInternal, which picks the CMS template from the config. Calls named "open" go to the
 * template's open; every other function name is handed to ClassUtils.invoke with the template and
 * the module name "cms".
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class CmsWrapper extends BaseCoreWrapper {
    private static final CmsWrapper sInstance = new CmsWrapper();
    private final WrapperInternal mInternal;

    private CmsWrapper() {
        mInternal = new WrapperInternal();
    }

    public static CmsWrapper getInstance() {
        return sInstance;
    }

    @Override
    public void attachBaseContext(Application application, Context base, String fpConfig) {
        // The base class receives the config before WrapperInternal reads it.
        super.attachBaseContext(application, base, fpConfig);
        mInternal.attachBaseContext(application, base, fpConfig);
    }

    @Override
    public void appOnCreate(Context base) {
        super.appOnCreate(base);
        mInternal.appOnCreate(base);
    }

    @Override
    public void init(Map<String, String> extra, OnWrapperListener listener) {
        super.init(extra, listener);
        mInternal.init(extra, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        if ("open".equals(funcName)) {
            mInternal.open(params);
            // open always yields null and does nothing when no template was loaded.
            return null;
        }
        return ClassUtils.invoke(mInternal.getTemplateImpl(), "cms", funcName, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Returns null until attachBaseContext has loaded a plugin.
        return mInternal.getTemplateImpl();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }
}
