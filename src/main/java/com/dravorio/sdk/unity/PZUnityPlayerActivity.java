/*
 * Ties the platform SDK to the life cycle of the Unity game's activity. Each callback it overrides
 * hands the event to the PZPlatform singleton before calling the Unity superclass, so the platform
 * always sees an event before Unity handles it. A second helper is set up in onCreate and also
 * receives permission results. The Back key is taken over so that it always leads to the
 * platform's exit flow.
 */
package com.dravorio.sdk.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.unity.otherplugin.KGSDKHelper;
import com.unity3d.player.UnityPlayerActivity;

/**
 * PZPlatform life cycle
 */

public class PZUnityPlayerActivity extends UnityPlayerActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This runs before super.onCreate, so the platform gets the activity before the Unity
        // activity does its own creation work.
        PZPlatform.getInstance().onCreate(this);
        super.onCreate(savedInstanceState);


        // This runs after super.onCreate, so this helper starts only once the Unity activity has
        // been created.
        KGSDKHelper.initKgTool(this);
    }


    @Override
    protected void onStart() {
        PZPlatform.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        PZPlatform.getInstance().onRestart(this);
        super.onRestart();
    }


    @Override
    protected void onResume() {
        PZPlatform.getInstance().onResume(this);
        super.onResume();
    }


    @Override
    protected void onPause() {
        PZPlatform.getInstance().onPause(this);
        super.onPause();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        PZPlatform.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PZPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onStop() {
        PZPlatform.getInstance().onStop(this);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        PZPlatform.getInstance().onDestroy(this);
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PZPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both handlers receive every permission result, whatever the requestCode, before the
        // superclass does.
        KGSDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PZPlatform.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here: exit runs, and neither the platform's onKeyDown nor Unity
        // ever sees this key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            PZPlatform.getInstance().exit();
            return true;
        }

        // Any other key goes to the platform first; if it returns true, the key is consumed and
        // Unity never gets it.
        if(PZPlatform.getInstance().onKeyDown(keyCode, event)){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
