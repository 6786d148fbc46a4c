package com.lorlabex.privacy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "koa";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "dev/delete_account:9eec5e38d839685ae2d17b14829dd83dddbeff26";
    public static final String MODULE_VERSION = "1.0.8";
    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.privacy";
    public static final String BUILD_TIME = "2022.01.24-19:15:41";
}
