/*
 * A single callback through which every module reports a function's outcome to the game.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * The game's listener for every module result: the module, its function and the result JSON
 * ({"code","msg","data"}).
 */
public interface OnWrapperListener {
    void onModule(String module, String func, String resultJson);
}
