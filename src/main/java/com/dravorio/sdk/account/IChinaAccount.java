/*
 * Adds logout and exit to the base login and switch-account operations.
 */
package com.dravorio.sdk.account;

public interface IChinaAccount extends IAccount {

    /**
     * Logout
     */
    void logout();

    /**
     * Exit
     */
    void exit();
}
