/*
 * A single, eagerly created instance holds one activity reference, which setGameActivity
 * overwrites and getGameActivity returns.
 */
package com.obterex.sdk.fpx.core.base;

import android.app.Activity;

/**
 * Keeps the game's activity, which FPX.lifecycle.onCreated hands over, for the modules.
 */
public final class ActivityStackManager {

    private static final ActivityStackManager sInstance = new ActivityStackManager();

    /**
     * A strong reference that stays after the activity is destroyed, until the next onCreated
     * replaces it.
     */
    private Activity mGameActivity;

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    /**
     * Null until the game's activity is created.
     */
    public Activity getGameActivity() {
        return mGameActivity;
    }
}
