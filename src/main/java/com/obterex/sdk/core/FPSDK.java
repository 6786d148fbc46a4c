package com.obterex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.activity.FPLifecycle;
import com.obterex.sdk.core.info.FPPlayerInfo;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.log.ILogAgent;

import java.util.Map;

/**
 * 与 SDK 相关的设置
 */
public final class FPSDK {

    /**
     * The single instance behind every static method here; all SDK state lives in it.
     */
    private static final FPSDKCore sdkCore = new FPSDKCore();

    /**
     * SDK 初始化
     *
     * @param initResp 包含 {@code serverTime} 的 JSON 字串
     */
    @MainThread
    public static void init(@NonNull String initResp) {
        // Device info is collected even for an empty string. Without a usable serverTime, the
        // local clock is used.
        sdkCore.init(initResp);
    }

    /**
     * 设置 {@code Application} 的 {@code Context}
     *
     * @param context {@code Application} 的 {@code Context}
     */
    @MainThread
    public static void setAppContext(@NonNull Context context) {
        sdkCore.setAppContext(context);
    }

  
    /**
     * If setAppContext was never called, this falls back to the application context of the last
     * activity passed to onCreated, onNewIntent or onResumed, so one of those must come first.
     */
    public static Context getAppContext() {
        return sdkCore.getAppContext();
    }

    /**
     * Null until onCreated, onNewIntent or onResumed. It is not cleared by onDestroyed.
     */
    public static Activity getActivity() {
        return sdkCore.getActivity();
    }


    /**
     * False until the first onResumed, then toggled by onResumed and onPaused.
     */
    public static boolean isAppInForeground() {
        return FPSDKCore.isAppInForeground;
    }

    /**
     * Until this is set, trace and setLogAgentExtData only log a warning and drop the call.
     */
    public static void setLogAgent(@NonNull ILogAgent logAgent) {
        sdkCore.setLogAgent(logAgent);
    }

    /**
     * 统计用户动作
     *
     * @param category 事件的分类
     * @param event    事件的名称
     */
    public static void trace(@NonNull String category, @NonNull String event) {
        sdkCore.trace(category, event, null);
    }

    /**
     * 统计用户动作
     *
     * @param category 事件的分类
     * @param event    事件的名称
     * @param data     事件的数据
     */
    public static void trace(@NonNull String category, @NonNull String event,
                             @Nullable Map<String, Object> data) {
        sdkCore.trace(category, event, data);
    }

    /**
     * 设置公共的数据
     *
     * @param key  key值
     * @param data 数据
     */
    public static void setLogAgentExtData(@NonNull String key, @Nullable Object data) {
        sdkCore.setLogAgentExtData(key, data);
    }

    /**
     * Callbacks are keyed by tag; registering an existing tag replaces its callback.
     */
    public static void registerLifecycleCallback(@NonNull Object tag,
                                                 @NonNull FPLifecycle.ILifecycleCallback callback) {
        sdkCore.registerLifecycleCallback(tag, callback);
    }


    public static void unregisterLifecycleCallback(@NonNull Object tag) {
        sdkCore.unregisterLifecycleCallback(tag);
    }

    /**
     * 启用/禁用 SDK 的 log 输出
     *
     * @param isEnable true：启用；false：禁用
     */
    public static void setLogEnable(boolean isEnable) {
        FPLog.setLogEnable(isEnable);
    }

    /**
     * 设置 DeepLink 的回调
     *
     * @param handler 回调的接口
     */
    public static void setDeepLinkHandler(@NonNull DeepLinkHandler handler) {
        // If a deep link was seen at the last onResumed, the new handler receives it at once. Only
        // one handler is kept.
        sdkCore.setDeepLinkHandler(handler);
    }

    /**
     * 设置 APP 进入前后台的监听
     *
     * @param listener 回调的接口
     */
    public static void setAppInForegroundListener(@NonNull AppInForegroundListener listener) {
        // The listener is called at once with the current state, then on every onResumed and
        // onPaused. A new listener replaces the old one.
        sdkCore.setAppInForegroundListener(listener);
    }

    /**
     * 注册游戏服登录的监听
     *
     * @param listener 实现监听的回调
     */
    public static void registerGameServerLoginListener(@NonNull GameServerLoginListener listener) {
        // Listeners are never removed, and the same listener added twice is called twice.
        sdkCore.registerGameServerLogin(listener);
    }

    /**
     * 更新游戏玩家信息，同时执行 {@code GameServerLoginListener} 中的回调
     *
     * @param playerInfo 玩家信息
     */
    public static void setGameServerLogin(@NonNull FPPlayerInfo playerInfo) {
        // Player info is updated before the listeners run, so they see the new values.
        sdkCore.setGameServerLogin(playerInfo);
    }

    // ---------------- On Activity Lifecycle Event

    /**
     * Activity 的 {@code onCreated} 生命周期回调中，应当调用
     */
    public static void onCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        sdkCore.onCreated(activity, savedInstanceState);
    }

    /**
     * Activity 的 {@code onNewIntent} 生命周期回调中，应当调用
     */
    public static void onNewIntent(@NonNull Activity activity, @Nullable Intent intent) {
        sdkCore.onNewIntent(activity, intent);
    }

    /**
     * Activity 的 {@code onStarted} 生命周期回调中，应当调用
     */
    public static void onStarted(@NonNull Activity activity) {
        sdkCore.onStarted(activity);
    }

    /**
     * Activity 的 {@code onRestarted} 生命周期回调中，应当调用
     */
    public static void onRestarted(@NonNull Activity activity) {
        sdkCore.onRestarted(activity);
    }

    /**
     * Activity 的 {@code onResumed} 生命周期回调中，应当调用
     */
    public static void onResumed(@NonNull Activity activity) {
        // Must be called on every resume. This is where the foreground state and the deep link are
        // reported.
        sdkCore.onResumed(activity);
    }

    /**
     * Activity 的 {@code onPaused} 生命周期回调中，应当调用
     */
    public static void onPaused(@NonNull Activity activity) {
        // Reports the app as background on every pause, including pauses between two activities.
        sdkCore.onPaused(activity);
    }

    /**
     * Activity 的 {@code onStopped} 生命周期回调中，应当调用
     */
    public static void onStopped(@NonNull Activity activity) {
        sdkCore.onStopped(activity);
    }

    /**
     * Activity 的 {@code onDestroyed} 生命周期回调中，应当调用
     */
    public static void onDestroyed(@NonNull Activity activity) {
        sdkCore.onDestroyed(activity);
    }

    /**
     * Activity 的 {@code onConfigurationChanged} 生命周期回调中，应当调用
     */
    public static void onConfigurationChanged(@NonNull Configuration newConfig) {
        sdkCore.onConfigurationChanged(newConfig);
    }

    /**
     * Activity 的 {@code onActivityResult} 生命周期回调中，应当调用
     */
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        sdkCore.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity 的 {@code onRequestPermissionResult} 生命周期回调中，应当调用
     */
    public static void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        sdkCore.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public interface DeepLinkHandler {
        /**
         * 回调 DeepLink，让游戏自行处理
         *
         * @param dataString DeepLink 中的数据
         */
        void receiveDeepLinkMessage(String dataString);
    }

    public interface AppInForegroundListener {
        /**
         * 监听 APP 进入前后台
         *
         * @param isInForeground true：进入前台；false：进入后台
         */
        void onAppInForeground(boolean isInForeground);
    }

    /**
     * 调用 {@code setGameServerLogin} 后会执行此回调
     */
    public interface GameServerLoginListener {
        void onGameServerLogin();
    }
}
