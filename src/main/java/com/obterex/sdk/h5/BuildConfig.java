package com.obterex.sdk.h5;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.h5";
  public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2022.01.12-14:51:00";
    public static final String SDK_VERSION = "0.0.1";
}
