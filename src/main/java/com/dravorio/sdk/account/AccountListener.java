package com.dravorio.sdk.account;

/**
 * Code 0 means success. On failure, AccountProcess passes null userInfo.
 */
public interface AccountListener {

    /**
     * Callback method after login
     *
     * @param code     0 means success, any other values are errors
     * @param msg      callback message
     * @param userInfo userInfo message
     */
    void onLoginFinish(int code, String msg, PZUserInfo userInfo);

    /**
     * Callback method after switch account
     *
     * @param code     0 means success, any other values are errors
     * @param msg      callback message
     * @param userInfo userInfo message
     */
    void onSwitchAccountFinish(int code, String msg, PZUserInfo userInfo);

}
