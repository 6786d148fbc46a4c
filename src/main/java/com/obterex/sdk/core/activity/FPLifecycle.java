/*
 * Defines the Activity lifecycle, result and permission events that can be observed, plus a base
 * class whose handlers do nothing. Implementing ILifecycleCallback directly means handling all
 * eleven events. Extending LifecycleCallback lets a listener override only the events it needs.
 */
package com.obterex.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public final class FPLifecycle {

  /**
   * Only the creation and new-intent events carry data beyond the Activity. The configuration,
   * activity-result and permission events receive no Activity at all.
   */
  public interface ILifecycleCallback {

    void onCreated(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Activity activity, Intent intent);

    void onRestarted(Activity activity);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onDestroyed(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

  }

  /**
   * Every method here has an empty body, so any event a subclass does not override is silently
   * ignored.
   */
  public static class LifecycleCallback implements ILifecycleCallback {

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRestarted(Activity activity) {

    }

    @Override
    public void onStarted(Activity activity) {

    }

    @Override
    public void onResumed(Activity activity) {

    }

    @Override
    public void onPaused(Activity activity) {

    }

    @Override
    public void onStopped(Activity activity) {

    }

    @Override
    public void onDestroyed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }
  }
}
