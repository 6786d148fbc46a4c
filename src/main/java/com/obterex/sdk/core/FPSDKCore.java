/*
 * Holds the state behind the FPSDK facade: the current activity, app context, log agent, deep-link
 * handler, foreground listener, lifecycle callbacks keyed by tag and game-server-login listeners.
 * The host forwards its activity lifecycle events here. onCreated, onNewIntent and onResumed
 * record the activity, and onResumed and onPaused flip the static foreground flag and notify the
 * listener. Every event is then passed on to the registered lifecycle callbacks. Deep-link data
 * read from the activity intent on resume is cached, so a handler set later receives it at once.
 */
package com.obterex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.obterex.sdk.core.FPSDK.AppInForegroundListener;
import com.obterex.sdk.core.FPSDK.DeepLinkHandler;
import com.obterex.sdk.core.FPSDK.GameServerLoginListener;
import com.obterex.sdk.core.activity.FPLifecycle.ILifecycleCallback;
import com.obterex.sdk.core.info.FPInfo;
import com.obterex.sdk.core.info.FPPlayerInfo;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.log.ILogAgent;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPTime;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

final class FPSDKCore {

    private Context mAppContext;
    /**
     * The last activity passed to onCreated, onNewIntent or onResumed; nothing here clears it.
     */
    private Activity mActivity;

    private ILogAgent mLogAgent;

    private DeepLinkHandler mDeepLinkHandler;
    private AppInForegroundListener mAppInForegroundListener;

    private final ArrayMap<Object, ILifecycleCallback> mLifecycleCallbacks = new ArrayMap<>();
    private final ArrayList<GameServerLoginListener> mGameServerLoginListeners = new ArrayList<>();

    /**
     * The intent data string seen at the latest onResumed, kept so setDeepLinkHandler can replay
     * it.
     */
    private String mCurrentIntentData;

    /**
     * Static so FPSDK.isAppInForeground can read it; true from onResumed until the next onPaused.
     */
    static boolean isAppInForeground = false;

    void init(@NonNull String initResp) {
        JSONObject json = FPJson.toJObject(initResp);
        // optLong gives 0 for a missing or non-numeric key, and 0 counts as absent. For example,
        // "", {} and {"serverTime":0} sync to System.currentTimeMillis().
        long serverTime = json.optLong("serverTime");
        FPTime.syncServerTime(serverTime == 0 ? System.currentTimeMillis() : serverTime);

        // After the clock sync, since device info stores the first install time from that clock.
        FPInfo.initDeviceInfo();
    }

    void setAppContext(@NonNull Context context) {
        mAppContext = context;
    }

    Context getAppContext() {
        // Precondition: if setAppContext was never called, onCreated, onNewIntent or onResumed
        // must already have set mActivity, otherwise this line dereferences null.
        if (mAppContext == null) {
            mAppContext = mActivity.getApplicationContext();
        }

        return mAppContext;
    }

    Activity getActivity() {
        return mActivity;
    }

    void registerLifecycleCallback(@NonNull Object tag, @NonNull ILifecycleCallback callback) {
        // ArrayMap.put with an existing tag replaces the earlier callback, so each tag holds at
        // most one callback.
        FPThreadUtil.runOnUI(() -> mLifecycleCallbacks.put(tag, callback));
    }

    void unregisterLifecycleCallback(@NonNull Object tag) {
        FPThreadUtil.runOnUI(() -> mLifecycleCallbacks.remove(tag));
    }

    void setLogAgent(@NonNull ILogAgent logAgent) {
        mLogAgent = logAgent;
    }

    void trace(@NonNull String category, @NonNull String action, @Nullable Map<String, Object> data) {
        // Without a log agent the event is dropped with a warning, not queued, so setLogAgent has
        // to come before any trace worth keeping.
        if (mLogAgent == null) {
            FPLog.w("[FPSDKCore|trace] logAgent is null");
            return;
        }

        mLogAgent.traceEvent(category, action, data);
    }

    void setLogAgentExtData(@NonNull String key, @Nullable Object data) {
        if (mLogAgent == null) {
            FPLog.w("[FPSDKCore|setLogAgentExtData] logAgent is null");
            return;
        }
        mLogAgent.setExtData(key, data);
    }

    void setDeepLinkHandler(@NonNull DeepLinkHandler handler) {
        mDeepLinkHandler = handler;

        // Replays a link already seen: if onResumed cached non-empty data before any handler
        // existed, the new handler gets it now. Setting a handler again delivers the same data
        // again.
        if (mDeepLinkHandler != null && !TextUtils.isEmpty(mCurrentIntentData)) {
            mDeepLinkHandler.receiveDeepLinkMessage(mCurrentIntentData);
        }
    }

    void setAppInForegroundListener(@NonNull AppInForegroundListener listener) {
        mAppInForegroundListener = listener;

        // A new listener gets the current state at once, for example false when no onResumed has
        // happened yet.
        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(isAppInForeground);
        }
    }

    void registerGameServerLogin(@NonNull GameServerLoginListener listener) {
        // No duplicate check and no way to remove: a listener added twice is called twice on each
        // setGameServerLogin.
        mGameServerLoginListeners.add(listener);
    }

    void setGameServerLogin(@NonNull FPPlayerInfo player) {
        // The player is stored before the listeners run, so they can read the new player info.
        FPInfo.PLAYER.update(player);

        for (GameServerLoginListener listener : mGameServerLoginListeners) {
            listener.onGameServerLogin();
        }
    }

    // ---------------- On Activity Lifecycle Event

    void onCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The activity is recorded before the callbacks run, so getActivity inside a callback
        // already returns it.
        mActivity = activity;

        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onCreated(activity, savedInstanceState);
            }
        }
    }

    void onNewIntent(@NonNull Activity activity, @Nullable Intent intent) {
        mActivity = activity;

        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onNewIntent(activity, intent);
            }
        }
    }

    void onStarted(@NonNull Activity activity) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onStarted(activity);
            }
        }
    }

    void onRestarted(@NonNull Activity activity) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onRestarted(activity);
            }
        }
    }

    void onResumed(@NonNull Activity activity) {
        mActivity = activity;

        // Order: flag, foreground listener, deep link, then lifecycle callbacks, so every callback
        // already sees isAppInForeground as true.
        isAppInForeground = true;

        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(true);
        }

        // Runs on every resume. The same link is therefore delivered again on each resume while
        // getIntent returns an intent with the same data.
        callbackDeepLinkMessage();

        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onResumed(activity);
            }
        }
    }

    void onPaused(@NonNull Activity activity) {
        // Cleared on any pause, before the callbacks run, so they already see false.
        isAppInForeground = false;

        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(false);
        }

        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onPaused(activity);
            }
        }
    }

    void onStopped(@NonNull Activity activity) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onStopped(activity);
            }
        }
    }

    void onDestroyed(@NonNull Activity activity) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onDestroyed(activity);
            }
        }
    }

    void onConfigurationChanged(@NonNull Configuration newConfig) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
                                   @NonNull int[] grantResults) {
        Collection<ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (ILifecycleCallback callback : callbacks) {
                if (callback == null) continue;
                callback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void callbackDeepLinkMessage() {
        // Relies on mActivity, which onResumed sets just before calling this.
        Intent intent = mActivity.getIntent();
        String intentData = intent.getDataString();
        // The cache is overwritten even with null or empty data, so an old link is dropped and not
        // replayed by a later setDeepLinkHandler.
        mCurrentIntentData = intentData;

        if (mDeepLinkHandler != null && !TextUtils.isEmpty(intentData)) {
            mDeepLinkHandler.receiveDeepLinkMessage(mCurrentIntentData);
        }
    }

    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        // Returns the map's values view, or null when no callback is registered, which every
        // dispatcher checks before looping.
        if (mLifecycleCallbacks.size() > 0) {
            return mLifecycleCallbacks.values();
        } else {
            return null;
        }
    }
}
