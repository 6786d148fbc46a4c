/*
 * Static entry points called from Unity into FPX. init attaches FPXInternal to the platform's
 * current activity, registers lifecycle forwarding with PZPlatform and delivers onCreated for that
 * activity. It then turns a JSON parameter string into a map and calls FPX.init with a callback
 * that wraps each result as module/func/result JSON and sends it to Unity. call and callBool parse
 * their JSON argument and dispatch through FPX. The callback reads the receiving object name at
 * the moment each result arrives, so setGameObjectName should run before any result is expected.
 */
package com.obterex.sdk.fpx.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.base.IActivityLifecycle;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FPXBridge {
    interface onAttachPuzzleListener {
        void onComplete(Activity activity);
    }

    /**
     * Receiving Unity GameObject for FPXCallback messages; shared static state read inside each
     * init callback, not captured when init runs.
     */
    private static String sGameObjectName = null;

    public static void setGameObjectName(String gameObject) {
        FPLog.i("[FPXBridge] setGameObjectName: [{0}]", gameObject);
        sGameObjectName = gameObject;
    }

    /**
     * Every activity event from PZPlatform is passed straight to FPX.lifecycle; onCreate supplies
     * a null saved state and onKeyDown returns FPX's result unchanged.
     */
    private static void attachPuzzleSDK() {
        PZPlatform.addActivityLifecycle(new IActivityLifecycle() {
            @Override
            public void onCreate(Activity activity) {
                FPX.lifecycle.onCreated(activity, null);
            }

            @Override
            public void onStart(Activity activity) {
                FPX.lifecycle.onStart();
            }

            @Override
            public void onResume(Activity activity) {
                FPX.lifecycle.onResume();
            }

            @Override
            public void onPause(Activity activity) {
                FPX.lifecycle.onPause();
            }

            @Override
            public void onNewIntent(Intent intent) {
                FPX.lifecycle.onNewIntent(intent);
            }

            @Override
            public void onStop(Activity activity) {
                FPX.lifecycle.onStop();
            }

            @Override
            public void onRestart(Activity activity) {
                FPX.lifecycle.onRestart();
            }

            @Override
            public void onDestroy(Activity activity) {
                FPX.lifecycle.onDestroy();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                FPX.lifecycle.onConfigurationChanged(newConfig);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return FPX.lifecycle.onKeyDown(keyCode, event);
            }
        });
    }

    public static void init(String paramJson) {
        // Logging is switched off first, so the info logs in this class stay silent unless FPLog
        // is enabled again.
        FPLog.setLogEnable(false);
        // Attaching runs first, before lifecycle forwarding and FPX.init, with the application and
        // the activity both taken from the platform's current activity.
        FPXInternal.getInstance().attachBaseContext(PZPlatform.getInstance().getActivity().getApplication(), PZPlatform.getInstance().getActivity());
        attachPuzzleSDK();
        // The current activity gets onCreated directly, with a null saved state, in addition to
        // the listener registered just above.
        FPX.lifecycle.onCreated(PZPlatform.getInstance().getActivity(), null);
        Map<String, Object> paramsMap = new HashMap<>();
        // Only top-level keys are copied, so a nested object stays a JSONObject value, unlike in
        // call; malformed JSON is logged and FPX.init still runs with an empty map.
        if (paramJson != null && !paramJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    paramsMap.put(key, jsonObject.opt(key));
                }
            } catch (Exception e) {
                FPLog.e("[FPXBridge] init: [FPXBridge init error]");
                e.printStackTrace();
            }
        }
        // Example: wrapper "cms", func "cmsInit" and result {"a":1} reach Unity as
        // {"module":"cms","func":"cmsInit","result":{"a":1}}.
        FPX.init(paramsMap, (wrapper, func, result) -> {
            String paramsStr = toJson(wrapper, func, result);
            FPLog.i("[FPXBridge] init : [wrapperName: {0}  funcName: {1}  result: {2}]", wrapper, func, result);
            FPLog.i("[FPXBridge] init : [paramsStr: {0} ]", paramsStr);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPXCallback", paramsStr);
        });
    }

    public static void call(String wrapper, String func, String paramJson) {
        FPLog.i("[FPXBridge] call : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapper, func, paramJson);
        // A null reference or the literal strings "null" and "NULL" count as no parameters and
        // yield an empty map.
        if (paramJson == null || paramJson.equals("null") || paramJson.equals("NULL")) {
            paramJson = "";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        if (!paramJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                // Nested objects become nested maps here; a parse failure is logged and FPX.call
                // still runs with an empty map.
                parseJson2Map(jsonObject, paramsMap);
            } catch (Exception e) {
                FPLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        FPX.call(wrapper, func, paramsMap);
    }


    /**
     * Copies each key into paramsMap and recurses into JSONObject values, so {"a":{"b":1}} becomes
     * {a={b=1}}; arrays and JSONObject.NULL values are stored as they are.
     */
    private static void parseJson2Map(JSONObject jsonObject, Map<String, Object> paramsMap) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                Map<String, Object> objectMap = new HashMap<>();
                parseJson2Map((JSONObject) value, objectMap);
                paramsMap.put(key, objectMap);
            } else {
                paramsMap.put(key, value);
            }
        }
    }

    public static boolean callBool(String wrapper, String func, String paramJson) {
        FPLog.i("[FPXBridge] callBool : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapper, func, paramJson);
        if (paramJson == null || paramJson.equals("null") || paramJson.equals("NULL")) {
            paramJson = "";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        // Same null handling as call, but only top-level keys are converted, as in init; the
        // boolean from FPX.callBool goes straight back to the caller.
        if (!paramJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.opt(key);
                    paramsMap.put(key, value);
                }
            } catch (Exception e) {
                FPLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        return FPX.callBool(wrapper, func, paramsMap);
    }

    /**
     * If resultJson does not parse as a JSON object, the error is logged and the message is still
     * returned without a result key.
     */
    private static String toJson(String wrapper, String func, String resultJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", wrapper);
            jsonObject.put("func", func);
            jsonObject.put("result", new JSONObject(resultJson));
        } catch (Exception e) {
            FPLog.e("[FPXBridge] toJson: [FPXBridge callback toJson error]");
        }
        return jsonObject.toString();
    }

}
