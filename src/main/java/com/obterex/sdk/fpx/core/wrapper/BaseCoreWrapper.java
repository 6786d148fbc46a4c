/*
 * Defines the contract between BaseWrapperManager and a module. The lifecycle and setup hooks have
 * empty defaults, so a module overrides only the events it needs. The name, version, plugin and
 * the dispatch of named functions through callFunction are required.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A module that BaseWrapperManager loads by name: it is attached with its config entry, started
 * with init, called by function name and told of the game activity's events, which it ignores
 * unless it overrides them.
 */
public abstract class BaseCoreWrapper {

    public void attachBaseContext(Application application, Context base, String config) {
    }

    public void appOnCreate(Context base) {
    }

    public void init(Map<String, String> params, OnWrapperListener listener) {
    }

    /**
     * The permissions this module needs; none unless it says so.
     */
    public List<PermissionInfo> providerPermission() {
        // Returns a new list on each call, so callers may add to it without affecting other calls'
        // results.
        return new ArrayList<>();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public abstract String getWrapperName();

    /**
     * Dispatches one named function with the caller's parameter map and returns that function's
     * result.
     */
    public abstract Object callFunction(String function, Map<String, Object> params);

    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    public abstract String getWrapperVersion();
}
