package com.dravorio.sdk.account;

/**
 * Global account operations: current user, bind state, reset, third-party bind, update and unbind,
 * and offline user. getCurrentUserInfo and getOfflineUser may return null, so check before reading
 * fields.
 */
public interface IGlobalAccount extends IAccount {

    /**
     * This method returns user info, you can get userId from it. If user not login, will return null.
     *
     * @return PZUserInfo
     */
    PZUserInfo getCurrentUserInfo();

    /**
     * Estimate whether a login platform is bound
     * return true if bound , false if not bind
     *
     * @param loginType enum values, see {@link PZType}
     * @return boolean
     */
    boolean isBound(final int loginType);

    /**
     * Reset account.
     */
    void resetAccount();

    /**
     * In some 3rd SDK case, will use new clientId
     *
     * @param clientId 3rd clientId
     */
    void resetAccount(String clientId);

    /**
     * Bind third party account
     *
     * @param loginType enum values, see {@link PZType}
     */
    void bindAccount(final int loginType, boolean isExistToken);
    /**
     * Update bind third party account
     *
     * @param loginType enum values, see {@link PZType}
     */
    void updateBind(final int loginType);
    /**
     * Unbind third party account
     */
    @Deprecated
    void unbindAccount(final int loginType);

    /**
     * If you want to get offline login and allow offline payment，
     * you can call this method to get offline user.
     *
     * @return may return null
     */
    PZUserInfo getOfflineUser();

}
