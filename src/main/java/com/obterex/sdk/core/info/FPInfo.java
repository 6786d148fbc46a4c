/*
 * Keeps one static instance each of app, device, game, player and user info. The update overloads
 * copy caller data into those instances. initDeviceInfo fills device and app fields, and
 * obtainApiJson serializes a subset of them into a JSON string for API requests. A device UUID and
 * an install timestamp are stored through FPSPUtil and reused on later calls. Until initDeviceInfo
 * runs, the device and app fields that obtainApiJson reads are still null or zero.
 */
package com.obterex.sdk.core.info;

import android.text.TextUtils;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.config.FPConfig;
import com.obterex.sdk.core.utils.FPDevice;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSPUtil;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.obterex.sdk.core.utils.FPTime;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 聚合相关信息
 */
public final class FPInfo {
    /**
     * These references are final and shared by all callers, but the objects are mutable and are
     * updated in place, never replaced.
     */
    public static final FPAppInfo APP = new FPAppInfo();
    public static final FPDeviceInfo DEVICE = new FPDeviceInfo();
    public static final FPGameInfo GAME = new FPGameInfo();
    public static final FPPlayerInfo PLAYER = new FPPlayerInfo();
    public static final FPUserInfo USER = new FPUserInfo();

    // key of sp cache
    private static final String DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    /**
     * The stored value is a long. A missing entry is read as -1, which makes getAppInstallTs
     * generate and store one.
     */
    private static final String APP_INSTALL_TS = "FP_SDK__APP_INSTALL_TS";

    /**
     * 更新game info
     */
    public static void update(FPGameInfo gameInfo) {
        // Copies fields into the shared GAME instance instead of keeping the caller's object, so
        // later edits to gameInfo do not carry over.
        GAME.update(gameInfo);
    }

    /**
     * 更新player info
     */
    public static void update(FPPlayerInfo playerInfo) {
        PLAYER.update(playerInfo);
    }

    /**
     * 更新user info
     */
    public static void update(FPUserInfo userInfo) {
        USER.update(userInfo);
    }

    /**
     * 获得需要附加在 api request 中的 json 信息
     *
     * @return json
     */
    public static String obtainApiJson() {
        // Keys are snake_case and app_install_ts is put as a long. device_id and device_uuid come
        // from device info even though they follow the app fields.
        JSONObject json = new JSONObject();

        // from device info
        FPDeviceInfo deviceInfo = DEVICE;
        FPJson.put(json, "gaid", deviceInfo.gaid);
        FPJson.put(json, "imei", deviceInfo.imei);
        FPJson.put(json, "android_id", deviceInfo.androidId);
        FPJson.put(json, "device_type", deviceInfo.deviceType);
        FPJson.put(json, "os", deviceInfo.os);
        FPJson.put(json, "os_version", deviceInfo.osVersion);
        FPJson.put(json, "time_zone", deviceInfo.timeZone);
        FPJson.put(json, "device_lang", deviceInfo.deviceLang);

        // from app info
        FPAppInfo appInfo = APP;
        FPJson.put(json, "pkg_channel", appInfo.pkgChannel);
        FPJson.put(json, "app_version", appInfo.appVersion);
        FPJson.put(json, "app_install_ts", appInfo.appInstallTs);
        FPJson.put(json, "device_id", deviceInfo.deviceId);
        FPJson.put(json, "device_uuid", deviceInfo.deviceUUID);

        return json.toString();
    }

    /**
     * 初始化设备信息
     */
    public static void initDeviceInfo() {
        // gaid is assigned in a callback instead of being returned. If that callback runs later,
        // obtainApiJson may read gaid while it is still unset.
        FPDevice.getGaid(res -> DEVICE.gaid = FPStrUtil.toString(res));
        DEVICE.imei = FPDevice.getIMEI();
        DEVICE.androidId = FPDevice.getAndroidId();
        DEVICE.deviceType = FPDevice.getDeviceType();
        DEVICE.deviceModelCode = FPDevice.getDeviceName();
        DEVICE.os = FPDevice.getOS();
        DEVICE.osVersion = FPDevice.getOsVersion();
        DEVICE.timeZone = FPDevice.getDeviceTimeZone();
        DEVICE.deviceLang = FPDevice.getDeviceLang();
        DEVICE.deviceId = FPDevice.getDeviceId();
        DEVICE.isEmulate = FPDevice.isDeviceEmulate();
        DEVICE.isRoot = FPDevice.isDeviceRooted();
        DEVICE.networkInfo = FPDevice.getSimpleNetworkType();
        DEVICE.displaySize = FPDevice.getScreenResolution();
        DEVICE.density = FPDevice.getScreenDensity();
        // Reuses the stored UUID, or creates and stores one on the first call.
        DEVICE.deviceUUID = getDeviceUUID();
        // The channel is read from config group ObteRex, key packageChannel.
        APP.pkgChannel = FPConfig.get("ObteRex", "packageChannel");
        APP.appVersion = FPDevice.getVersionName(FPSDK.getAppContext());
        APP.appInstallTs = getAppInstallTs();
    }


    /**
     * Returns the stored UUID. If the stored value is missing or empty, it generates a random UUID
     * and stores it, so later calls return that same value. It does not assign DEVICE.deviceUUID.
     */
    public static String getDeviceUUID() {

        String deviceId = FPSPUtil.getStr(FPSDK.getAppContext(), DEVICE_UUID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            FPSPUtil.putSync(FPSDK.getAppContext(), DEVICE_UUID, deviceId);
        }
        return deviceId;
    }


    /**
     * Overwrites the stored UUID with a new random one and returns it. DEVICE.deviceUUID is left
     * unchanged, so obtainApiJson sees the new value only after a caller assigns it.
     */
    public static String refreshDeviceUUID() {
        // update uuid
        String deviceUUID = UUID.randomUUID().toString();
        FPSPUtil.putSync(FPSDK.getAppContext(), DEVICE_UUID, deviceUUID);
        return deviceUUID;
    }

    /**
     * Returns the stored timestamp. When the stored value is negative (a missing entry reads as
     * -1), it takes FPTime.getServerTime() and stores that, so the first call fixes the value. A
     * stored 0 is kept, because only negative values are replaced.
     */
    public static long getAppInstallTs() {
        long appInstallTs = FPSPUtil.getLong(FPSDK.getAppContext(), APP_INSTALL_TS, -1L);
        if (appInstallTs < 0) {
            appInstallTs = FPTime.getServerTime();
            FPSPUtil.putSync(FPSDK.getAppContext(), APP_INSTALL_TS, appInstallTs);
        }
        return appInstallTs;
    }
}
