package com.dravorio.sdk.account;

/**
 * Shared login and switch contract, extended by IChinaAccount and IGlobalAccount.
 */
public interface IAccount {


    /**
     * Login
     *
     * @param loginType The platform of login
     */
    void login(int loginType, AccountListener listener);

    /**
     * Switch account
     *
     * @param loginType The platform to switch to
     */
    void switchAccount(final int loginType, boolean isExistToken);

}
