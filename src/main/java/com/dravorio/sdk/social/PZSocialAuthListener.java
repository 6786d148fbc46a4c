package com.dravorio.sdk.social;

/**
 * @Package: com.dravorio.sdk.social
 * @Description: 授权回调监听器
 */
public interface PZSocialAuthListener {
    /**
     * 授权回调
     *
     * @param code ErrorCode
     * @param msg  信息
     */
    void onAuthFinish(int code, String msg, PZSocialUser data);
}
