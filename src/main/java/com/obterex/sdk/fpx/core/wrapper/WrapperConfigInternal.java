/*
 * Reads two packaged asset files: the fpx config as a JSON object, and the module config as an
 * ordered map from module_name to that module's config object. The module config is offered two
 * ways that parse identically: one returns the map, and the other hands it to a callback
 * synchronously on the calling thread. Both give an empty map, never null, when the file is empty,
 * fails to parse or lists no usable module.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPFileUtil;
import com.obterex.sdk.core.utils.FPJson;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WrapperConfigInternal {

  //本地配置文件读取类，不允许外部调用
  private WrapperConfigInternal() {
  }

  private static class InstanceImpl {
    private static final WrapperConfigInternal mInstance = new WrapperConfigInternal();
  }

  public static WrapperConfigInternal getInstance() {
    return WrapperConfigInternal.InstanceImpl.mInstance;
  }

  /**
   * Receives the parsed modules; the callback variant always passes a map, which is empty on any
   * failure.
   */
  public interface OnWrapperConfigCallback {
    void callback(LinkedHashMap<String, JSONObject> modules);
  }

  /**
   * Returns null for an empty file; otherwise the parsed object, empty when the text doesn't
   * parse, which the caller also checks for.
   */
  public JSONObject getFpxConfig(final Context base) {

    String content = FPFileUtil.getAssetsFileContent(base, WrapperConstant.CONFIG_FPX);

    if (TextUtils.isEmpty(content)) {
      //文件为空，找打包人
      FPLog.e("init config file failed, file is empty, please check file " + WrapperConstant.CONFIG_FPX);
      return null;
    }

    return FPJson.toJObject(content);
  }

  /**
   * Only values that are objects with a non-empty module_name become entries, and the outer key is
   * ignored. A repeated module_name keeps its first position but takes the later object:
   * {"a":{"module_name":"x"},"b":{"module_name":"x"}} yields one entry x holding b's object.
   */
  public LinkedHashMap<String, JSONObject> getWrapperConfig(final Context base) {

    String content = FPFileUtil.getAssetsFileContent(base, WrapperConstant.CONFIG_WRAPPER);

    if (TextUtils.isEmpty(content)) {
      //文件为空，找打包人
      FPLog.e("init module config file failed, file is empty, please check file " + WrapperConstant.CONFIG_WRAPPER);
      return new LinkedHashMap<>();
    }

    JSONObject wrapperConfigObj = FPJson.toJObject(content);
    if (null == wrapperConfigObj) {
      //解析失败，找打包人
      FPLog.e("init module config file failed, convert wrong, please check file " + WrapperConstant.CONFIG_WRAPPER);
      FPLog.e("file content: " + content);
      return new LinkedHashMap<>();
    }

    LinkedHashMap<String, JSONObject> wrapperArrays = new LinkedHashMap<>();

    Iterator<String> iterator = wrapperConfigObj.keys();

    while (iterator.hasNext()) {
      String next = iterator.next();
      JSONObject item = wrapperConfigObj.optJSONObject(next);
      if (item != null && item.has(WrapperConstant.MODULE_NAME)) {
        String moduleName = item.optString(WrapperConstant.MODULE_NAME);
        if (!TextUtils.isEmpty(moduleName)) {
          wrapperArrays.put(moduleName, item);
        }
      }
    }

    // An empty result is only logged and still returned, so callers check for emptiness
    // themselves.
    if (wrapperArrays.isEmpty()) {
      FPLog.e("init module config file failed, no module, please check file " + WrapperConstant.CONFIG_WRAPPER);
    }

    return wrapperArrays;
  }


  /**
   * Parses exactly like the returning variant; with a null callback, the call does nothing beyond
   * logging.
   */
  public void getWrapperConfig(final Context base, final OnWrapperConfigCallback callback) {

    String content = FPFileUtil.getAssetsFileContent(base, WrapperConstant.CONFIG_WRAPPER);

    if (TextUtils.isEmpty(content)) {
      //文件为空，找打包人
      FPLog.e("init module config file failed, file is empty, please check file " + WrapperConstant.CONFIG_WRAPPER);
      if (null != callback) {
        callback.callback(new LinkedHashMap<String, JSONObject>());
      }
      return;
    }

    JSONObject wrapperConfigObj = FPJson.toJObject(content);
    if (null == wrapperConfigObj) {
      //解析失败，找打包人
      FPLog.e("init module config file failed, convert wrong, please check file " + WrapperConstant.CONFIG_WRAPPER);
      FPLog.e("file content: " + content);
      if (null != callback) {
        callback.callback(new LinkedHashMap<String, JSONObject>());
      }
      return;
    }

    LinkedHashMap<String, JSONObject> wrapperArrays = new LinkedHashMap<>();

    Iterator<String> iterator = wrapperConfigObj.keys();

    while (iterator.hasNext()) {
      String next = iterator.next();
      JSONObject item = wrapperConfigObj.optJSONObject(next);
      if (item != null && item.has(WrapperConstant.MODULE_NAME)) {
        String moduleName = item.optString(WrapperConstant.MODULE_NAME);
        if (!TextUtils.isEmpty(moduleName)) {
          wrapperArrays.put(moduleName, item);
        }
      }
    }

    if (wrapperArrays.isEmpty()) {
      FPLog.e("init module config file failed, no module, please check file " + WrapperConstant.CONFIG_WRAPPER);
    }

    if (null != callback) {
      callback.callback(wrapperArrays);
    }
  }

}
