/*
 * Mutable holder for device fields. FPInfo.initDeviceInfo fills many of them, and obtainApiJson
 * reads a subset. gaid is assigned inside a callback, so it may still be null when read.
 * initDeviceInfo does not set ramGB, cpuMaxFreqKHz or batteryInfo.
 */
package com.obterex.sdk.core.info;

public final class FPDeviceInfo {

    // android 特有
    public String gaid;
    public String androidId;

    public String imei;

    public String deviceId;


    public String os;

    public String osVersion;

    public String timeZone;

    // 设备语言
    public String deviceLang;


    public boolean isRoot;

    public boolean isEmulate;

    /* CPU最高频率 */
    public String cpuMaxFreqKHz;

    public String deviceType;

    public String deviceModelCode;

    public String ramGB;

    public String romGB;

    public String resolutionInfo;


    /* 设备分辨率和屏幕密度 */
    public String displaySize;

    public String density;

    // 用于表示网络连接
    public String networkInfo;

    /* 显卡信息缩写 */
    public String graphicsAPI;

    public String batteryInfo;

    /* 用户IP */
    public  String clientIP;

    public String oaid;

    public String deviceUUID;

    /* 设备信息相关等级 */
    public String deviceLevel;

}
