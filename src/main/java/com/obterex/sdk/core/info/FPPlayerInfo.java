/*
 * Holder for a game character's id, name, server, levels and creation time.
 */
package com.obterex.sdk.core.info;

/**
 * 游戏角色信息
 */
public final class FPPlayerInfo{
    public long playerId;

    public String playerName;

    // 游戏服id
    public String serverId;

    // 游戏角色等级
    public String level;

    // 游戏vip等级
    public String vipLevel;

    // 游戏角色创建时间
    public long createTimeTs;

    public void update(FPPlayerInfo playerInfo) {
        // All six fields are copied, so blank fields in the source overwrite current values, and a
        // null source throws NullPointerException.
        playerId = playerInfo.playerId;
        playerName = playerInfo.playerName;
        serverId = playerInfo.serverId;
        level = playerInfo.level;
        vipLevel = playerInfo.vipLevel;
        createTimeTs = playerInfo.createTimeTs;
    }
}
