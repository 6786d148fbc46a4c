package com.dravorio.sdk.base;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;

/**
 * Game-side hooks: setGameInfo supplies game information, and enterGame is called with the
 * entering player.
 */
public interface IGame {

    /**
     * Init game information
     */
    void setGameInfo(PZGameInfo gameInfo);

    /**
     * Called when the player enters the game
     */
    void enterGame(PZPlayer pzPlayer);

}
