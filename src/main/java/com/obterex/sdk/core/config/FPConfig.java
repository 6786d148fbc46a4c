/*
 * Loads the FPSDKConfigAndroid.json asset lazily and caches it as a map from each module name to
 * that module's key/value settings. The first call to config() reads the file through the
 * application context. get(module) and get(module, key) check that their arguments are non-empty
 * before looking up entries in that cache.
 */
package com.obterex.sdk.core.config;

import android.content.Context;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPFileUtil;
import com.obterex.sdk.core.utils.FPJson;

import java.util.Map;

public final class FPConfig {

  public static final String CONFIG_FILE_NAME = "FPSDKConfigAndroid.json";

  /**
   * This field stays null until load runs, and config() triggers load on first use.
   */
  private static Map<String, Map<String, Object>> sConfig;

  /**
   * 加载游戏配置数据
   *
   * @param context
   */
  public static void load(Context context) {
    String content = FPFileUtil.getAssetsFileContent(context, CONFIG_FILE_NAME);
    sConfig = FPJson.fromJson(content);
  }

  /**
   * 获取游戏配置数据
   *
   * @return
   */
  public static Map<String, Map<String, Object>> config() {
    // If parsing leaves sConfig null, each later call reads and parses the file again.
    if (sConfig == null) {
      load(FPSDK.getAppContext());
    }
    return sConfig;
  }

  /**
   * 获取指定模块配置
   *
   * @param module 模块名
   * @return 配置信息
   */
  public static Map<String, Object> get(String module) {
    FPChecker.checkNotEmpty(module, "[FPConfig|get] module is empty");
    return config().get(module);
  }

  /**
   * 获取指定配置
   *
   * @param module 模块名
   * @param key    配置标识
   * @return 配置信息
   */
  public static <T> T get(String module, String key) {
    FPChecker.checkNotEmpty(module, "[FPConfig|get] module is empty");
    FPChecker.checkNotEmpty(key, "[FPConfig|get] key is empty");
    // The value is cast unchecked to the caller's T. If the module is missing,
    // config().get(module) is null, so this line throws a NullPointerException.
    return (T) config().get(module).get(key);
  }
}
