/*
 * Base class for user-verify wrappers: the listener-based init only passes through to
 * BaseCoreWrapper, and subclasses must add init taking an OnUserVerifyWrapperListener.
 */
package com.obterex.sdk.fpx.core.wrapper.userverify;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

public abstract class UserVerifyBaseWrapper extends BaseCoreWrapper {

    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
    }

    public abstract void init(Map<String, String> params, OnUserVerifyWrapperListener listener);
}
