package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity, since the engine and its
 * player view can't run here.
 */
public class UnityPlayerActivity extends Activity {
}
