/*
 * Request codes for Activity results and permission requests, each distinct so a result can be
 * matched to its request.
 */
package com.dravorio.sdk.base;

/**
 * Global constant definition
 *
 */
public class Constants {

    public static final int REQUEST_CODE_REQUEST_PERMISSIONS = 10000;

    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;

    public static final int REQUEST_CODE_SHARE_BY_TWITTER = 10002;

    public static final int REQUEST_CODE_GOOGLE_RC_SIGN_IN = 13000;


}
