package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity, since the engine and its
 * player view can't run here. Like the engine's, it keeps the newest intent (getIntent() gives a
 * deep link that comes while the game runs).
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
