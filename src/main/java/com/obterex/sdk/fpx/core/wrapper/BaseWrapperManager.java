/*
 * Holds one instance per configured module and drives those modules through startup and the
 * activity lifecycle. attachBaseContext reads the asset configs and fills an ordered cache keyed
 * by module name. init then runs a gated chain: privacy consent, then permission requests, then
 * the stats log agent, then every other cached module. Lifecycle and result events fan out to the
 * cache in insertion order, call() routes to one module by name, and errors reach the app through
 * wrapperCallback on the listener that init stores.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWrapperManager {

  // 模块信息
  private final LinkedHashMap<String, BaseCoreWrapper> mWrappersCache = new LinkedHashMap<>();

  //全局回调
  private OnWrapperListener globalWrapperListener;

  //外围配置文件解析后内存
  private JSONObject fpxConfigJson;


  /**
   * Holder class: the JVM builds the instance on the first getInstance call, and
   * class-initialisation locking makes that creation thread-safe.
   */
  private static class InstanceImpl {
    private static final BaseWrapperManager mInstance = new BaseWrapperManager();
  }

  private BaseWrapperManager() {
  }

  public static BaseWrapperManager getInstance() {
    return BaseWrapperManager.InstanceImpl.mInstance;
  }

  /**
   * Needs attachBaseContext first; with an empty cache it returns before storing the listener.
   * With a privacy module of the right type, nothing else starts until its callback, and a refusal
   * reports -1004 for platform/init and leaves every other module uninitialised.
   */
  public void init(final Map<String, String> fpVersionMap, final OnWrapperListener listener) {

    if(mWrappersCache.size() <= 0){
      FPLog.e("init error, may be no config application, or failed to read config file, please check!");
      return;
    }

    globalWrapperListener = listener;

    if (mWrappersCache.containsKey(WrapperConstant.privacy.WRAPPER_NAME)) {
      FPLog.d("start privacy module");
      BaseCoreWrapper baseCoreWrapper = mWrappersCache.get(WrapperConstant.privacy.WRAPPER_NAME);
      if (baseCoreWrapper instanceof PrivacyBaseWrapper) {
        FPLog.d("start privacy module init");
        PrivacyBaseWrapper privacyWrapper = (PrivacyBaseWrapper) baseCoreWrapper;
        // The chain continues inside this callback, so init may return before any other module is
        // initialised.
        privacyWrapper.init(fpVersionMap, agree -> {
          if (agree) {
            //已经同意隐私弹框
            permissionWrapperInit(fpVersionMap, listener);
          } else {
            wrapperCallback(WrapperConstant.platform.WRAPPER_NAME, WrapperConstant.platform.FUNC_INIT, -1004,
                    "privacy refused, fpx module forbid", null);
          }
        });

      } else {
        FPLog.e("init error, privacy module instanceof error.plz check!");
        //类型不符，走默认流程
        permissionWrapperInit(fpVersionMap, listener);
      }
    } else {
      permissionWrapperInit(fpVersionMap, listener);
    }

  }

  /**
   * Collects every cached module's declared permissions and requests them in one batch before any
   * core init; with none, it goes straight on.
   */
  private void permissionWrapperInit(final Map<String, String> fpVersionMap, final OnWrapperListener listener) {
    FPLog.d("start permission module init");
    List<PermissionInfo> needPermissions = new ArrayList<>();
    for (BaseCoreWrapper coreWrapper : mWrappersCache.values()) {
      needPermissions.addAll(coreWrapper.providerPermission());
    }

    if (needPermissions.isEmpty()) {
      coreWrapperInit(fpVersionMap, listener);
    } else {
      // Loaded by a fixed class name, not from config; if loading fails, the permissions are not
      // requested and startup continues.
      PermissionBaseWrapper permissionWrapper = ClassUtils.<PermissionBaseWrapper>classLoadingPermission(WrapperConstant.permission.WRAPPER_CLASS);
      if (null != permissionWrapper) {
        // Cached before its init so that it gets the lifecycle and permission-result fan-out, and
        // so that the core loop later calls init(fpVersionMap, listener) on it as well.
        mWrappersCache.put(WrapperConstant.permission.WRAPPER_NAME, permissionWrapper);
        permissionWrapper.init(needPermissions, () -> coreWrapperInit(fpVersionMap, listener));
      } else {
        coreWrapperInit(fpVersionMap, listener);
      }
    }
  }

  private void coreWrapperInit(final Map<String, String> fpVersionMap, final OnWrapperListener listener) {
    // Stats is loaded and initialised before the configured modules, and only there: the loop
    // skips it, so the log agent starts once.
    logAgentInit(fpVersionMap, listener);
    for (Map.Entry<String, BaseCoreWrapper> entry : mWrappersCache.entrySet()) {
      if (!WrapperConstant.stats.WRAPPER_NAME.equals(entry.getKey())) {
        entry.getValue().init(fpVersionMap, listener);
      }
    }
  }


  /**
   * Stats is initialised before being cached; if its class can't be loaded, the app runs without
   * it.
   */
  private void logAgentInit(final Map<String, String> versions, final OnWrapperListener listener) {
    BaseCoreWrapper statsBaseWrapper = ClassUtils.classLoading(WrapperConstant.stats.WRAPPER_CLASS);
    if (statsBaseWrapper != null) {
      statsBaseWrapper.init(versions, listener);
      mWrappersCache.put(WrapperConstant.stats.WRAPPER_NAME, statsBaseWrapper);
    }
  }


  /**
   * Works in two passes: the first instantiates every module, and the second hands each one its
   * config item as JSON text, so all modules exist before any attachBaseContext runs. A missing or
   * empty fpx config returns early with an empty cache, which makes init a no-op.
   */
  public void attachBaseContext(final Application app, final Context base) {

    //从assert中，读取配置文件
    JSONObject fpxConfigObj = WrapperConfigInternal.getInstance().getFpxConfig(base);

    if (null == fpxConfigObj || fpxConfigObj.length() == 0) {
      FPLog.e("init fpx config file failed, application end");
      return;
    }

    fpxConfigJson = fpxConfigObj;

    //从assert中，读取配置文件
    LinkedHashMap<String, JSONObject> wrapperConfig = WrapperConfigInternal.getInstance().getWrapperConfig(base);

    if (null == wrapperConfig || wrapperConfig.isEmpty()) {
      FPLog.e("init module config file failed, application end");
      return;
    }

    // 获取模块信息
    for (JSONObject configItem : wrapperConfig.values()) {
      // optString returns an empty string, not null, for a missing key, so equals can't throw and
      // the emptiness check below catches the case.
      String module_name = configItem.optString(WrapperConstant.MODULE_NAME);
      BaseCoreWrapper wrapper;
      if (module_name.equals(WrapperConstant.privacy.WRAPPER_NAME)) {
        //隐私模块单独加载
        wrapper = ClassUtils.classLoadingPrivacy(configItem.optString(WrapperConstant.CLASS_NAME));
      } else {
        wrapper = ClassUtils.classLoading(configItem.optString(WrapperConstant.CLASS_NAME));
      }

      // Skipped entries are never cached, so they get no lifecycle calls and call() treats them as
      // unknown.
      if (TextUtils.isEmpty(module_name) || null == wrapper) {
        FPLog.w("wrapper: " + module_name + " init instance failed");
        continue;
      }
      mWrappersCache.put(module_name, wrapper);
      FPLog.d("wrapper: " + module_name + "_v" + wrapper.getWrapperVersion() + " init instance success");
    }

    // 分发生命周期
    for (JSONObject configItem : wrapperConfig.values()) {
      String module_name = configItem.optString(WrapperConstant.MODULE_NAME);
      BaseCoreWrapper wrapper = mWrappersCache.get(module_name);
      if (wrapper != null) {
        wrapper.attachBaseContext(app, base, configItem.toString());
      }
    }
  }


  public void appOnCreate(Context base) {
    FPLog.d(" appOnCreate ");
    if(mWrappersCache.size() <= 0){
      FPLog.e("don't have a module, please check config file!");
    }
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.appOnCreate(base);
    }
  }


  /**
   * Unknown names, including modules that failed to load, report -1001 through the listener and
   * return null, which callers can't tell apart from a module that itself returns null.
   */
  public Object call(String moduleName, String functionName, Map<String, Object> params) {

    FPLog.d("call: " + moduleName + ", " + functionName);
    FPLog.d(params.toString());

    BaseCoreWrapper wrapper = mWrappersCache.get(moduleName);
    if (wrapper != null) {
      return wrapper.callFunction(functionName, params);
    }
    String errorMsg = "NoSuchModule, please check whether call moduleName error, or module has forbid";
    wrapperCallback(moduleName, functionName, -1001, errorMsg, null);
    FPLog.w(moduleName + " " + errorMsg);
    return null;
  }

  /**
   * Returns null before attachBaseContext and for a missing key; a key holding JSON null yields
   * JSONObject.NULL, since has() is true for it.
   */
  public Object getFpxConfig(String key) {
    if (null == fpxConfigJson) {
      return null;
    } else {
      if (fpxConfigJson.has(key)) {
        return fpxConfigJson.opt(key);
      } else {
        return null;
      }
    }
  }

  /**
   * 统一格式回调方式
   */
  public void wrapperCallback(String module, String function, int code, String msg, JSONObject data) {
    try {
      JSONObject dataJson = new JSONObject();
      dataJson.put(WrapperConstant.callback.FPX_CALLBACK_CODE, code);
      dataJson.put(WrapperConstant.callback.FPX_CALLBACK_MSG, msg);
      // Null data becomes an empty string, so an unknown module arrives as
      // {"code":-1001,"msg":"NoSuchModule, ...","data":""}.
      dataJson.put(WrapperConstant.callback.FPX_CALLBACK_DATA, null == data ? "" : data);
      if (null != globalWrapperListener) {
        globalWrapperListener.onModule(module, function, dataJson.toString());
      } else {
        FPLog.w("platform callback fail:must set global listener");
      }
    } catch (JSONException e) {
      FPLog.w("platform callback fail:JSONException");
      FPLog.w(e.getMessage());
    } catch (Exception e) {
      FPLog.w("platform callback fail");
      FPLog.w(e.getMessage());
    }
  }

  public void onStart() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onStart();
    }
  }

  public void onResume() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onResume();
    }

    // The log agent resumes after all modules, and onStop keeps the same modules-first order; the
    // other lifecycle methods reach only the modules.
    FPXLogAgent.getInstance().onResume();

  }

  public void onPause() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onPause();
    }
  }

  public void onStop() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onStop();
    }
    FPXLogAgent.getInstance().onStop();

  }

  public void onRestart() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onRestart();
    }
  }

  public void onNewIntent(Intent intent) {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onNewIntent(intent);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  public void onConfigurationChanged(Configuration newConfig) {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onConfigurationChanged(newConfig);
    }
  }

  public void onDestroy() {
    for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
      wrapper.onDestroy();
    }
  }

}
