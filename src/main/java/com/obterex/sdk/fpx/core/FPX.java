/*
 * Static facade over BaseWrapperManager. init converts the game's parameters to strings and starts
 * the modules, call and callBool route a named function to a module, and the lifecycle object
 * forwards activity events to the manager. The game activity itself is recorded in
 * ActivityStackManager, where modules can reach it.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry to the FPX modules: init, calls, and the game activity's lifecycle.
 */
public final class FPX {

    /**
     * One shared instance; the private constructor keeps games from making others, so all events
     * go through this object.
     */
    public static final Lifecycle lifecycle = new Lifecycle();

    /**
     * The modules take string values: each value is handed on as its text.
     */
    public static void init(Map<String, Object> params, OnWrapperListener listener) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // params must not be null. For example, 42 becomes "42", and a null value becomes the
            // text "null" rather than a missing entry.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        BaseWrapperManager.getInstance().init(values, listener);
    }

    /**
     * What the module's function returns; null for an unknown module, which is told -1001.
     */
    public static Object call(String module, String func, Map<String, Object> params) {
        return BaseWrapperManager.getInstance().call(module, func, params);
    }

    /**
     * True only when the module's function returns true.
     */
    public static boolean callBool(String module, String func, Map<String, Object> params) {
        // Any other result, whether null or a non-Boolean such as the string "true", gives false.
        return Boolean.TRUE.equals(call(module, func, params));
    }

    /**
     * The game activity's events, handed to every module.
     */
    public static final class Lifecycle {

        private Lifecycle() {
        }

        public void onCreated(Activity activity, Bundle savedInstanceState) {
            // Only stores the activity; the modules are not told of this event here, only of the
            // events from onStart on.
            ActivityStackManager.getInstance().setGameActivity(activity);
        }

        public void onStart() {
            BaseWrapperManager.getInstance().onStart();
        }

        public void onResume() {
            BaseWrapperManager.getInstance().onResume();
        }

        public void onPause() {
            BaseWrapperManager.getInstance().onPause();
        }

        public void onStop() {
            BaseWrapperManager.getInstance().onStop();
        }

        public void onRestart() {
            BaseWrapperManager.getInstance().onRestart();
        }

        public void onDestroy() {
            BaseWrapperManager.getInstance().onDestroy();
        }

        public void onNewIntent(Intent intent) {
            BaseWrapperManager.getInstance().onNewIntent(intent);
        }

        public void onConfigurationChanged(Configuration newConfig) {
            BaseWrapperManager.getInstance().onConfigurationChanged(newConfig);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * No module takes keys.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning false leaves the key event unhandled, so the caller's usual handling goes
            // on.
            return false;
        }
    }
}
