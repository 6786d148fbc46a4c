/*
 * Holder for user id, session key and registration time. FPInfo keeps one shared instance and
 * overwrites it through update.
 */
package com.obterex.sdk.core.info;

/**
 * 用户相关信息
 */
public final class FPUserInfo {
    public long userId;

    public String sessionKey;

    // 用户注册时间(游戏)
    public long createTimeTs;

    public FPUserInfo() {
    }

    public FPUserInfo(long userId, String sessionKey, long createTimeTs) {
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.createTimeTs = createTimeTs;
    }

    public void update(FPUserInfo userInfo) {
        // Copies all three fields, so zero or null values in the source replace current ones.
        userId = userInfo.userId;
        sessionKey = userInfo.sessionKey;
        createTimeTs = userInfo.createTimeTs;
    }
}
