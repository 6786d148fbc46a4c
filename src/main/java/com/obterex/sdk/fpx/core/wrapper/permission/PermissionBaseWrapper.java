/*
 * Base class for permission wrappers: the map-based init only passes through to BaseCoreWrapper,
 * and each subclass must also add init taking a PermissionInfo list and an
 * OnPermissionWrapperListener.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;
import java.util.Map;

public abstract class PermissionBaseWrapper extends BaseCoreWrapper {

    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
    }

    public abstract void init(List<PermissionInfo> list,OnPermissionWrapperListener listener);
}
