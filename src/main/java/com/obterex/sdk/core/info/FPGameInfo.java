/*
 * Holder for game version, resource version and game language.
 */
package com.obterex.sdk.core.info;

/**
 * 游戏相关信息
 */
public final class FPGameInfo {

    // 游戏版本
    public String gameVersion;

    // 资源版本
    public String resVersion;

    // 游戏语言
    public String gameLang;

    //更新配置数据
    public void update(FPGameInfo gameInfo) {
        // Copies every field, nulls included, so a partial source clears existing values.
        gameVersion = gameInfo.gameVersion;
        resVersion = gameInfo.resVersion;
        gameLang = gameInfo.gameLang;
    }
}
