package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * A permission that a module asks for (BaseCoreWrapper.providerPermission), handed to the
 * permission module.
 */
public class PermissionInfo {
}
