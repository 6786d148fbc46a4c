/*
 * Mutable holder for app fields; FPInfo fills and reads them.
 */
package com.obterex.sdk.core.info;

public final class FPAppInfo {

    public String pkgChannel;

    public String appVersion;

    public long appInstallTs;

    public String keyStoreMd5;
}
