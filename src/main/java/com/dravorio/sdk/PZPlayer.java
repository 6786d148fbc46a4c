/*
 * Holds one player's name, ids, server, levels and creation time as getter and setter pairs with
 * no checks, so any value, null included, is stored as given. Level and VIP level are kept as
 * text, not numbers.
 */
package com.dravorio.sdk;

/**
 * The player the game enters with (UnityBridge.enterGame). Strings default to "" so PZAppData can
 * copy them into its attribute maps before the game sets them.
 */
public class PZPlayer {
    private String playerName = "";
    private String playerId = "";
    private String serverId = "";
    private String level = "";
    private String vipLevel = "";
    /**
     * The only non-string field; it stays 0 until setCreateTime runs.
     */
    private long createTime;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
