/*
 * Integer codes for the account operation kinds, from guest login to email login, numbered 1 to 9
 * without gaps.
 */
package com.dravorio.sdk.account;

public class PZOperate {
    public static final int GUEST_LOGIN = 1; // 游客登录
    public static final int SESSION_LOGIN = 2; // sessionKey登录
    public static final int SOCIAL_LOGIN = 3; // 社交账号登录
    public static final int RESET_ACCOUNT = 4; // 重置账号
    public static final int SWITCH_ACCOUNT = 5; // 切换账号
    public static final int BIND_ACCOUNT = 6; // 绑定社交平台
    public static final int UPDATE_BIND = 7; // 更新绑定
    public static final int UNBIND_ACCOUNT = 8; // 解绑社交平台
    public static final int EMAIL_LOGIN = 9; // 邮箱登录
}
