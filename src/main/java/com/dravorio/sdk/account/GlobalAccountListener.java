package com.dravorio.sdk.account;

/**
 * Adds bind, unbind, reset and init results. AccountProcess reports no network as 10000 and not
 * logged in as 21001 through onBindFinish.
 */
public interface GlobalAccountListener extends AccountListener {

    /**
     * Callback method, callback after binding
     *
     * @param code     0 means success, any other values are errors
     * @param msg      callback message
     * @param userInfo userinfo message
     */
    void onBindFinish(int code, String msg, PZUserInfo userInfo);

    /**
     * Callback method, callback after unbinding
     *
     * @param code     0 means success, any other values are errors
     * @param msg      callback message
     * @param userInfo userinfo message
     */
    void onUnbindFinish(int code, String msg, PZUserInfo userInfo);


    void onResetFinish(int code, String msg, PZUserInfo userInfo);

    void onAccountInitFinish(int code, String msg);

}
