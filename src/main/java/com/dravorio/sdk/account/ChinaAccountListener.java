/*
 * Adds logout and exit result callbacks, each with a code and message, to AccountListener.
 */
package com.dravorio.sdk.account;

public interface ChinaAccountListener extends AccountListener {

    void onLogoutFinish(int code, String msg);

    void onExitFinish(int code, String msg);

}
