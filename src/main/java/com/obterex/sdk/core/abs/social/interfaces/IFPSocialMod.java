package com.obterex.sdk.core.abs.social.interfaces;

/**
 * Social module contract; auth and logout are keyed by socialId.
 */
public interface IFPSocialMod {

  /**
   * 初始化
   * @param callback
   */
  void initSocial(FPSocialInitCallback callback);

  /**
   * 授权登录
   *
   * @param callback
   */
  void auth(int socialId, FPAuthCallback callback);

  /**
   * 登出
   */
  void logout(int socialId);

  /**
   * 退出
   */
  void exit();
}
