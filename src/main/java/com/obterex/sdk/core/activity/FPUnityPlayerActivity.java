/*
 * Extends the Unity player activity so that each lifecycle callback, activity result,
 * configuration change and permission result is forwarded to FPSDK as a static call. Each override
 * calls the superclass first, so Unity's own handling runs before the SDK sees the event. The back
 * key is first offered to FPViewManager, which lets SDK views swallow it.
 */
package com.obterex.sdk.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.widget.FPViewManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 内置的 Activity
 */
public class FPUnityPlayerActivity extends UnityPlayerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Android requires onCreate to call through to super, and doing it first means FPSDK receives
    // an activity whose Unity setup has already run.
    super.onCreate(savedInstanceState);
    FPSDK.onCreated(this, savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    FPSDK.onNewIntent(this, intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
    FPSDK.onStarted(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    FPSDK.onRestarted(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    FPSDK.onResumed(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    FPSDK.onPaused(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FPSDK.onStopped(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    FPSDK.onDestroyed(this);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    FPSDK.onConfigurationChanged(configuration);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    FPSDK.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Android's plural onRequestPermissionsResult is mapped onto FPSDK's singular-named
    // onRequestPermissionResult.
    FPSDK.onRequestPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is intercepted; all other keys go straight to Unity's handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // When the view manager reports the back press as consumed, returning true marks the event
      // handled and skips Unity's default back behaviour.
      if (FPViewManager.isConsumeBackPressed()) {
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
}
