/*
 * Exposes static methods for the Unity side and maps them onto FPSDK, FPDevice and FPConfig.
 * Synchronous queries return strings directly. Asynchronous results (deep links, GAID, device
 * level and CPU frequency) are sent back through UnitySendMessage to the game object stored by
 * setGameObjectName. That name must therefore be set before any asynchronous reply arrives,
 * because every message is addressed with it.
 */
package com.obterex.sdk.core.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.config.FPConfig;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPDevice;
import com.obterex.sdk.core.utils.FPFileUtil;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public final class FPSdkCoreBridge {

  /**
   * This is the target of every UnitySendMessage reply, and it stays null until setGameObjectName
   * runs.
   */
  private static String sGameObjectName;

  public static void setGameObjectName(String gameObjectName) {
    sGameObjectName = gameObjectName;
  }

  public static void setDeepLinkHandler() {
    FPLog.i("[FPSdkCoreBridge|setDeepLinkHandler]");
    // The handler forwards each deep link JSON string unchanged to the
    // FPSDKCoreReceiveDeepLinkCallback method on the Unity object.
    FPSDK.setDeepLinkHandler((String deepLinkJsonContent) -> {
      FPLog.i("[FPSdkCoreBridge|setDeepLinkHandler] msg: {0}", deepLinkJsonContent);
      UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKCoreReceiveDeepLinkCallback", deepLinkJsonContent);
    });
  }

  public static void displayDialog(String title, String message, String positiveText, String negativeText) {
    Activity activity = FPSDK.getActivity();
    // Dialogs must be built on the UI thread, so construction is posted through runOnUiThread and
    // the calling thread returns immediately.
    activity.runOnUiThread(() -> {
      // The dialog is not cancelable, so it closes only through one of its two buttons, and each
      // button just dismisses it.
      AlertDialog alertDialog = new AlertDialog.Builder(activity)
        .setCancelable(false)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, (dialog, which) -> {
          dialog.dismiss();
        })
        .setNegativeButton(negativeText, (dialog, which) -> {
          dialog.dismiss();
        })
        .create();
      alertDialog.show();
    });
  }

  public static void setDebug(boolean enable) {
    FPSDK.setLogEnable(enable);
  }

  public static String getLocalConfig() {
    // Returns the raw text of the same asset file that FPConfig parses, leaving any parsing to the
    // caller.
    return FPFileUtil.getAssetsFileContent(FPSDK.getAppContext(), FPConfig.CONFIG_FILE_NAME);
  }

  public static void getGaid() {
    // The GAID arrives through a callback and is sent as a JSON object with the key gaid to
    // FPSDKCoreDeviceInfoCallback. Device level and CPU frequency use the same Unity method, so
    // the receiver must tell the replies apart by key.
    FPDevice.getGaid(gaid -> {
      FPLog.i("[FPSdkCoreBridge|getGaid] gaid: {0}", gaid);
      JSONObject jsonObject = new JSONObject();
      FPJson.put(jsonObject, "gaid", gaid);
      UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKCoreDeviceInfoCallback", jsonObject.toString());
    });
  }

  public static String getIMEI() {
    return FPDevice.getIMEI();
  }

  public static String getAndroidId() {
    return FPDevice.getAndroidId();
  }

  public static String getOS() {
    return FPDevice.getOS();
  }

  public static String getOsVersion() {
    return FPDevice.getOsVersion();
  }

  public static String getDeviceId() {
    return FPDevice.getDeviceId();
  }

  public static String getDeviceLanguage() {
    return FPDevice.getDeviceLang();
  }

  public static String getDeviceType() {
    return FPDevice.getDeviceType();
  }

  public static String getDeviceName() {
    return FPDevice.getDeviceName();
  }

  public static void getDeviceLevel() {
    FPDevice.getDeviceLevel(deviceLevel -> {
      FPLog.i("[FPSdkCoreBridge|getDeviceLevel] deviceLevel: {0}", deviceLevel);
      JSONObject jsonObject = new JSONObject();
      FPJson.put(jsonObject, "deviceLevel", deviceLevel);
      UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKCoreDeviceInfoCallback", jsonObject.toString());
    });
  }

  public static String getDeviceTimeZone() {
    return FPDevice.getDeviceTimeZone();
  }

  public static void getCPUMaxFreq() {
    // The CPU frequency is read inside a task handed to FPThreadUtil.exec. The result is sent back
    // under the key CPUMaxFreqKHz rather than returned.
    FPThreadUtil.exec(() -> {
      int maxFreqKHz = FPDevice.getCPUMaxFreqKHz();
      FPLog.i("[FPSdkCoreBridge|getCPUMaxFreq] maxFreqKHz: {0}", maxFreqKHz);
      JSONObject jsonObject = new JSONObject();
      FPJson.put(jsonObject, "CPUMaxFreqKHz", maxFreqKHz);
      UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKCoreDeviceInfoCallback", jsonObject.toString());
    });
  }

  public static String getResolution() {
    return FPDevice.getResolution();
  }

  public static String getDisplaySize() {
    return FPDevice.getDisplaySize();
  }

  public static String getTotalMemory() {
    // Divides the reported total by 1024 twice using integer division; for example 3221225472
    // becomes "3072", and any fraction is truncated.
    return Long.toString(FPDevice.getTotalMemory() / 1024L / 1024L);
  }

  public static String getDiskSpace() {
    return String.valueOf(FPDevice.diskSpace());
  }

  public static String getBattery() {
    return FPDevice.getBatteryInfo();
  }

  public static boolean isGooglePlayServicesAvailable() {
    return FPDevice.checkPlayServices();
  }

  public static String getAndroidKeyStoreMd5() {
    return FPDevice.getAndroidKeyStoreMD5();
  }

  public static String getNetworkInfo() {
    return FPDevice.getSimpleNetworkType();
  }

  public static String getClientIp() {
    return FPDevice.getClientIp();
  }

  public static void traceEvent(String eventName, String eventId, String param) {
    // An event that lacks either a name or an id is dropped before any trace call is made.
    if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventId)) {
      return;
    }
    // paramObj stays null when param is empty or fails to parse, so the event is still traced,
    // just without parameters.
    Map<String, Object> paramObj = null;
    if (!TextUtils.isEmpty(param)) {
      try {
        paramObj = FPJson.fromJson(param);
      } catch (Exception ignore) {
      }
    }
    FPSDK.trace(eventName, eventId, paramObj);
  }

  public static void setLogAgentExtData(String key, String value) {
    FPSDK.setLogAgentExtData(key, value);
  }

  public static void init(String gameConfigContent) {
    FPSDK.init(gameConfigContent);
  }

}
