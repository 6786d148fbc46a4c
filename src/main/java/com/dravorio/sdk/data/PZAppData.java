/*
 * Collects device, app, account, player and game values into static fields and hands them out as
 * attribute sets for reporting. onApplicationCreate must run first: it stores the Application that
 * later lookups use as Context, and it reads most device values once. initData, setUserInfo,
 * setPlayer, setGameInfo and the other setters fill the remaining fields as the session goes on.
 * toJSON builds a new JSONObject on each call. getRUMAttrs, getKPIAttrs, getMBIAttrs and
 * getAPFBaseAttrs each create one ConcurrentHashMap on their first call, fill its fixed keys once,
 * overwrite the changing keys on every call and return that same map.
 */
package com.dravorio.sdk.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常规公共属性数据收集类 使用静态方法，在程序启动时调用 onApplicationCreate，初始化时调用 initData
 */

public class PZAppData {
  // Android_id
  private static String androidId;
  /**
   * 设备类型 设备型号（eg：oppo r15/iphone6）
   */
  private static String deviceType;
  // 操作系统,andoid,ios
  public static String os;
  // 系统版本号(ios:11.x)
  public static String osVersion;
  // google play 广告联盟id
  private static String gaid;
  // imei
  private static String imei;
  // 时区
  private static String timeZone;
  // 设备语言
  private static String deviceLang;
  // 应用版本号
  public static String appVersion;
  // sdk版本号
  public static String sdkVersion = "";
  // 渠道信息
  private static String channel = "";
  // 游戏分配id
  private static String gameId = "";
  /**
   * Both start empty and change only through setMBILaunchId and setMBISessionId; toJSON sends
   * whatever they hold at that moment.
   */
  private static String sessionId = "";
  private static String launchId = "";
  // 用户id
  private static String fpid = "";
  //user id create ts
  private static long fpidCreateTs;
  // 用户创建时 生成的uuid
  private static String clientId = "";
  /**
   * Null until onApplicationCreate runs. getAPFBaseAttrs checks it only for app_id, and every
   * other Context lookup passes it on unchecked.
   */
  private static Application application;
  /**
   * Written by setPlayer and read by getMBIAttrs on every call. Until a player is set, the strings
   * stay empty and playerCreateTime stays 0.
   */
  public static String serverId = "";
  public static String level = "";
  public static String vipLevel = "";
  public static String playerId = "";
  public static long playerCreateTime;
  public static String playerName = "";
  /**
   * Written by setGameInfo. The KPI and MBI maps report all three on every call, and the APF map
   * reports lang.
   */
  private static String lang = "";
  private static String gameVersion = "";
  private static String resVersion = "";
  private static String oaId = "";
  // 三方设备id
  private static String smId = "";

  // 广告联盟SDK跟第三方服务的设备id
  private static String deviceId;
  // firebase app instance id
  private static String firInstanceId = "";
  /**
   * Each map is created by its getter and kept for the life of the process, so every caller gets
   * the same instance and sees writes made by later calls.
   */
  private static Map<String, Object> aPFBaseAttrs;
  private static Map<String, Object> rumAttrs;
  private static Map<String, Object> kpiAttrs;
  private static Map<String, Object> mbiAttrs;
  /**
   * 必须在application中调用此方法，用于获取部分设备相关信息
   */
  public static void onApplicationCreate(Application application) {
    // Every getter reads this field as its Context, so this must run before any of them.
    PZAppData.application = application;
    // deviceLang and timeZone are assigned only here, so a locale or time zone change after
    // startup is not reflected in any attribute set.
    gaid = PZDevice.getGooglePlayAdId(application);
    imei = PZDevice.getAndroidIMEI(application);
    androidId = PZDevice.getAndroidId(application);
    deviceType = PZDevice.getDeviceName();
    os = PZDevice.getOsName();
    osVersion = PZDevice.getOsVersion();
    timeZone = PZDevice.getCurrentTimeZone();
    deviceLang = PZDevice.getLanguage(Locale.getDefault());
    deviceId = PZDevice.getDeviceInstallId(application);
    appVersion = Utils.getAppVersionName(application);
  }

  /**
   * 初始化psdk登陆时的参数
   *
   * @param gameId 游戏分配id
   */
  public static void initData(String gameId, String sdkVersion, String channel) {
    // None of the three is null-checked. toJSON and the MBI map fall back to empty for a null
    // sdkVersion, but channel is stored as given.
    PZAppData.gameId = gameId;
    PZAppData.sdkVersion = sdkVersion;
    PZAppData.channel = channel;
  }

  //登陆后回调赋值
  public static void setUserInfo(PZUserInfo loginBean) {
    // Unlike setPlayer and setGameInfo, there is no null check, so a null loginBean throws
    // NullPointerException.
    fpid = loginBean.getUserId();
    clientId = loginBean.getClientId();
    fpidCreateTs = loginBean.getUserIdCreateTs();
  }

  public static void setMBILaunchId(String launchId) {
    PZAppData.launchId = launchId;
  }

  public static void setMBISessionId(String sessionId) {
    PZAppData.sessionId = sessionId;
  }

  public static void setPlayer(PZPlayer player) {
    // A null player leaves the earlier player values in place instead of clearing them.
    if (player != null) {
      playerId = player.getPlayerId();
      playerName = player.getPlayerName();
      playerCreateTime = player.getCreateTime();
      serverId = player.getServerId();
      level = player.getLevel();
      vipLevel = player.getVipLevel();
    }
  }

  public static String getUserId() {
    return fpid;
  }

  public static void setGameInfo(PZGameInfo roleGameInfo) {
    // A null game info keeps the earlier lang, gameVersion and resVersion.
    if (roleGameInfo != null) {
      lang = roleGameInfo.getGameLanguage();
      gameVersion = roleGameInfo.getGameVersion();
      resVersion = roleGameInfo.getResVersion();
    }
  }

  public static void setOaId(String oaId) {
    PZAppData.oaId = oaId;
  }

  public static void setFirInstanceId(String firebaseInstanceId) {
    PZAppData.firInstanceId = firebaseInstanceId;
  }

  public static String getFirInstanceId() {
    return firInstanceId;
  }

  /**
   * 获取psdk通用的属性
   */
  public static JSONObject toJSON() {
    JSONObject object = null;
    try {
      object = new JSONObject();
      // If the ad id is still empty or null, both gaid and imei are fetched again into the shared
      // fields, even when imei was already set. A successful retry here also stops the later
      // retries in the map getters.
      if (TextUtils.isEmpty(gaid)) {
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(application);
      }

      // org.json removes a key when it is given a null value, so the empty-string fallbacks keep
      // these keys present in the output.
      object.put("gaid", gaid == null ? "" :gaid); // gaid
      object.put("imei",imei == null ? "" : imei); // imei
      object.put("android_id",androidId == null ? "" : androidId); // androidid

      // 三方设备id
      if (!TextUtils.isEmpty(smId)){
        object.put("fp_device_id",smId);
      }
      object.put("idfa",""); // idfa
      object.put("idfv",""); // idfv

      object.put("device_type",deviceType == null ? "" : deviceType);
      // os, launch_id, session_id, pkg_channel and oaid have no null fallback, so each is dropped
      // from the object whenever its field is null.
      object.put("os", os);
      object.put("launch_id", launchId); // mbi的id，区分app启动的id
      object.put("session_id", sessionId); // 启动期间的session id
      object.put("pkg_channel",channel);
      object.put("os_version",osVersion == null ? "" : osVersion); // 系统版本
      object.put("api_level",android.os.Build.VERSION.SDK_INT); // 当前版本api
      object.put("time_zone",timeZone == null ? "" : timeZone);
      object.put("device_lang",deviceLang == null ? "" : deviceLang);
      object.put("device_id",deviceId == null ? "" : deviceId);
      object.put("app_version",appVersion == null ? "" : appVersion);// 应用版本号
      object.put("sdk_version",sdkVersion == null ? "" : sdkVersion);
      // cts is the time of this call, so two calls never share a timestamp unless they fall in the
      // same millisecond.
      object.put("cts", System.currentTimeMillis()); // 时间戳，上报数据的当前系统时间戳
      object.put("oaid", oaId);
      object.put("board", PZDevice.getBuildBoard(application));
      object.put("brand", PZDevice.getBuildBrand(application));
      object.put("cpu_abi", Build.CPU_ABI);
      object.put("device", PZDevice.getBuildDevice(application));
      object.put("manufacturer", PZDevice.getBuildManufacturer(application));
      object.put("hardware", Build.HARDWARE);
      object.put("model", PZDevice.getBuildModel(application));
      object.put("product", PZDevice.getBuildProduct(application));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return object;
  }

  public static Map<String, Object> getRUMAttrs() {
    try {
      // sdk_version and device_id are captured only when the map is created. For example, if this
      // runs before initData, sdk_version stays empty for the rest of the process.
      if (rumAttrs == null) {
        rumAttrs = new ConcurrentHashMap<>();
        rumAttrs.put("sdk_version",sdkVersion);
        rumAttrs.put("device_id",PZDevice.getDeviceInstallId(application));
      }
      // These three are refreshed on every call, so a login after the first call still shows up.
      // ConcurrentHashMap rejects null values, so a null userId or clientId throws here, and the
      // catch skips the puts that follow.
      rumAttrs.put("app_id",gameId);
      rumAttrs.put("client_uuid",clientId);
      rumAttrs.put("fpid",fpid);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rumAttrs;
  }

  public static Map<String, Object> getKPIAttrs() {
    try {
      // The device keys and country are fixed by the default locale and state at the first call.
      if (kpiAttrs == null) {
        kpiAttrs = new ConcurrentHashMap<>();
        kpiAttrs.put("os", os);
        kpiAttrs.put("os_version",osVersion == null ? "" : osVersion); // 系统版本
        kpiAttrs.put("api_level",android.os.Build.VERSION.SDK_INT); // 当前版本api
        kpiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
        kpiAttrs.put("device_lang",deviceLang == null ? "" : deviceLang);
        kpiAttrs.put("device_type",deviceType == null ? "" : deviceType);
        kpiAttrs.put("pkg_channel",channel);
        kpiAttrs.put("idfa",""); // idfa
        kpiAttrs.put("idfv",""); // idfv
        kpiAttrs.put("android_id",androidId == null ? "" : androidId); // androidid
        // 三方设备id
        if (!TextUtils.isEmpty(smId)){
          kpiAttrs.put("fp_device_id", smId);
        }
        kpiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
        kpiAttrs.put("time_zone",timeZone == null ? "" : timeZone);
        // getInstallTime reads the stored time and, on the first ever use, writes the current
        // time, so this is really the first-use time.
        kpiAttrs.put("app_install_ts",getInstallTime(application));
        kpiAttrs.put("gaid", gaid == null ? "" : gaid); // gaid
        kpiAttrs.put("imei", imei == null ? "" : imei); // imei
        kpiAttrs.put("oaid", oaId);
        kpiAttrs.put("oaid", oaId);
      }

      // This retry rewrites only this map's gaid and imei keys. The fields are shared, so a
      // success here also changes what toJSON and the other getters report.
      if (TextUtils.isEmpty(gaid)) {
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(application);
        kpiAttrs.put("gaid", gaid == null ? "" : gaid); // gaid
        kpiAttrs.put("imei", imei == null ? "" : imei); // imei
      }

      // These keys are refreshed on every call, so game info or a login that comes after the map
      // exists is still reported.
      kpiAttrs.put("lang", lang);
      kpiAttrs.put("fpid_create_ts", fpidCreateTs);
      kpiAttrs.put("game_version", gameVersion);
      kpiAttrs.put("res_version", resVersion);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return kpiAttrs;
  }

  public static void addMBIProperty(String key, String value) {
    // The map is built by getMBIAttrs, so its one-time device keys are filled before the first
    // property. A null key or value throws NullPointerException, which is not caught.
    if (mbiAttrs == null) {
      getMBIAttrs();
    }

    mbiAttrs.put(key, value);
  }

  public static Map<String, Object> getMBIAttrs() {
    try {
      // The fixed keys include flags and device-level values that are checked only once per
      // process.
      if (mbiAttrs == null) {
        mbiAttrs = new ConcurrentHashMap<>();
        mbiAttrs.put("device_id",PZDevice.getDeviceInstallId(application));
        mbiAttrs.put("app_version",appVersion == null ? "" : appVersion); // 应用版本
        mbiAttrs.put("sdk_version",sdkVersion == null ? "" : sdkVersion); // sdk版本
        mbiAttrs.put("device_type",deviceType == null ? "" : deviceType); // 设备品牌跟型号
        mbiAttrs.put("os", os);
        mbiAttrs.put("os_version",osVersion == null ? "" : osVersion); // 系统版本
        mbiAttrs.put("api_level",android.os.Build.VERSION.SDK_INT); // 当前版本api
        mbiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
        mbiAttrs.put("device_lang",deviceLang == null ? "" : deviceLang); // 语言
        mbiAttrs.put("device", deviceType == null ? "" : deviceType);
        mbiAttrs.put("device_model_code",PZDevice.getBuildModel(application));
        mbiAttrs.put("device_level", PZDevice.judgeDeviceLevel(application));
        mbiAttrs.put("pkg_channel",channel);
        mbiAttrs.put("idfa",""); // idfa
        mbiAttrs.put("idfv",""); // idfv
        mbiAttrs.put("android_id",androidId == null ? "" : androidId); // androidid
        // 三方设备id
        if (!TextUtils.isEmpty(smId)){
          mbiAttrs.put("fp_device_id",smId);
        }
        mbiAttrs.put("device_uuid",PZDevice.getUniquePseudoID());
        mbiAttrs.put("time_zone",timeZone == null ? "" : timeZone);
        mbiAttrs.put("app_install_ts",getInstallTime(application));
        mbiAttrs.put("gaid", gaid == null ? "" : gaid); // gaid
        mbiAttrs.put("imei", imei == null ? "" : imei); // imei
        // Booleans are sent as numbers: is_emulator is 1 when isSimulator returns true, and
        // is_root is 1 when isRoot returns true.
        mbiAttrs.put("is_emulator",PZDevice.isSimulator(application) ? 1 : 0);
        mbiAttrs.put("network",Utils.getNetworkType(application));
        mbiAttrs.put("is_root",!PZDevice.isRoot() ? 0 : 1);
        mbiAttrs.put("oaid", oaId);
      }
      if (TextUtils.isEmpty(gaid)) {
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(application);
        mbiAttrs.put("gaid", gaid == null ? "" :gaid); // gaid
        mbiAttrs.put("imei",imei == null ? "" : imei); // imei
      }
      mbiAttrs.put("lang", lang);
      mbiAttrs.put("fpid_create_ts", fpidCreateTs);
      mbiAttrs.put("game_version", gameVersion);
      mbiAttrs.put("res_version", resVersion);
      // Screen, memory and local IP are queried again on every call rather than cached with the
      // fixed keys.
      mbiAttrs.put("screen_size", PZDevice.getScreenResolution(application));
      mbiAttrs.put("density",PZDevice.getScreenDensity(application)); //屏幕密度
      mbiAttrs.put("available_memory", PZDevice.getAvailableMemory(application)); // 内存信息
      mbiAttrs.put("ip", PZDevice.getLocalIpV4Address());
      // The player values come from setPlayer and are re-read on every call, so a player switch is
      // reflected in the next call.
      mbiAttrs.put("game_uid",playerId);
      mbiAttrs.put("game_uid_create_ts",playerCreateTime);
      mbiAttrs.put("gameserver_id",serverId);
      mbiAttrs.put("level",level);
      mbiAttrs.put("vip_level",vipLevel);
      mbiAttrs.put("cpu_rate", "");
      mbiAttrs.put("app_instance_id", firInstanceId); // firebase
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mbiAttrs;
  }

  /**
   * 获取APF基础属性
   *
   * @return map
   */
  public static Map<String, Object> getAPFBaseAttrs() {
    try {
      if (aPFBaseAttrs == null) {
        aPFBaseAttrs = new ConcurrentHashMap<>();
        // Here app_id is the package name, while in getRUMAttrs the same key holds gameId.
        aPFBaseAttrs.put("app_id",application != null ? application.getPackageName() : "");
        aPFBaseAttrs.put("app_store","official");
        // install_time is formatted once, when the map is created; event_time on every call.
        aPFBaseAttrs.put("install_time",getFormatDate(getInstallTime(application),"yyyy-MM-dd HH:mm:ss"));
        aPFBaseAttrs.put("platform","android");
        // In this map the os key holds the system version, not the os name used by the other
        // attribute sets.
        aPFBaseAttrs.put("os",osVersion); // 系统版本
        aPFBaseAttrs.put("device_type",deviceType == null ? "" : deviceType);
        aPFBaseAttrs.put("device_model",PZDevice.getBuildModel(application));
        aPFBaseAttrs.put("idfa",""); // idfa
        aPFBaseAttrs.put("idfv",""); // idfv
        aPFBaseAttrs.put("android_id",androidId == null ? "" : androidId); // androidid
        // 三方设备id
        if (!TextUtils.isEmpty(smId)){
          aPFBaseAttrs.put("fp_device_id",smId);
        }
        aPFBaseAttrs.put("imei", imei == null ? "" : imei); // imei
        aPFBaseAttrs.put("oaid", oaId);
        aPFBaseAttrs.put("app_version_name",Utils.getAppVersionName(application));
      }
      // Only imei is written inside the retry. advertising_id is written after it on every call,
      // so it always shows the current gaid.
      if (TextUtils.isEmpty(gaid)) {
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(application);
        aPFBaseAttrs.put("imei", imei == null ? "" : imei); // imei
      }
      aPFBaseAttrs.put("advertising_id", gaid == null ? "" : gaid); // gaid
      // event_time uses the default locale and time zone. For example, a timestamp of 0 in a UTC
      // zone formats as 1970-01-01 00:00:00.
      aPFBaseAttrs.put("event_time",getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
      aPFBaseAttrs.put("customer_user_id",fpid);
      aPFBaseAttrs.put("lang",lang);
      aPFBaseAttrs.put("ip",PZDevice.getLocalIpV4Address());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return aPFBaseAttrs;
  }

  /**
   * get install time
   */
  private static long getInstallTime(Context context) {
    // A missing entry reads as 0, which is taken to mean no time has been stored yet. The first
    // caller stores its current time, and every later call, even after a restart, returns that
    // same time.
    long installTime = context.getSharedPreferences("pz_rum",Context.MODE_PRIVATE).getLong("install_time",0L);
    if (installTime == 0L){
      //Does not exist, the current time stamp will be obtained
      installTime = System.currentTimeMillis();
      // apply() writes to disk asynchronously, but later reads in the same process already see the
      // new value.
      context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).edit().putLong("install_time",installTime).apply();
    }
    return installTime;
  }

  /**
   * 系统时间戳转日期格式
   */
  private static String getFormatDate(long timestamp, String format) {
    // SimpleDateFormat keeps mutable state, so a new instance per call means no instance is ever
    // shared between threads.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,
        Locale.getDefault());
    return simpleDateFormat.format(new Date(timestamp));
  }

  /**
   * third party device fingerprint; does nothing here
   */
  public static void initDeviceFinger(String jsonString, DeviceFingerListener deviceFingerListener) {

  }
}
