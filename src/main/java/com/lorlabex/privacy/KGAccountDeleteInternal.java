package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGCommonPrivacyView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public enum KGAccountDeleteInternal {
    INSTANCE;

    public void restoreAccount(String domain, String params, AccountCallback cb) {
        try {
            JSONObject mParams = JsonUtil.buildJSONObject(params);
            String gameId = mParams.optString("gameId", "");
            String fpid = mParams.optString("fpid", "");
            String lang = mParams.optString("lang", "");
            String token = mParams.optString("token", "");
            KGPrivacy.getInstance().getConfig().setGameId(gameId);
            ApiManager.cancelUnregister(domain, gameId, fpid, lang, token, new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        JSONObject json = response.toJSONObject();
                        int code = json.optInt("code", -1);
                        String msg = json.optString("msg", "");
                        callbackResult(cb, code, msg);
                    } catch (Throwable t) {
                        callbackResult(cb, 9999, "unknown mistake：" + t.toString());
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    callbackResult(cb, 9999, "unknown mistake：" + response.toString());
                }
            });
        } catch (Throwable e) {
            callbackResult(cb, 9999, "unknown mistake：" + e.toString());
            KGLog.w("[sdk-log-privacy]", "cancelAccountDelete error=" + e.toString());
        }
    }

    private void callbackResult(AccountCallback cb, int code, String msg) {
        if (cb != null) {
            JSONObject mData = new JSONObject();
            JsonUtil.put(mData, "code", code);
            JsonUtil.put(mData, "msg", msg);
            cb.onResult(mData.toString());
        }
    }

    public void openDeleteAccountWeb(String domain, String params, AccountCallback cb) {
        try {
            JSONObject mParams = JsonUtil.buildJSONObject(params);
            JsonUtil.put(mParams, "sdk_ver", KGConfig.sdkVersion);
            JsonUtil.put(mParams, "game_name", getAppName(KGTools.getActivity()));
            JsonUtil.put(mParams, "notch_width", ScaleUtil.getMaxNotchWidth());

            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb params = " + mParams.toString());

            String url = domain + "/home?params=" + KGHttp.encode(
                    Base64.encodeToString(mParams.toString().getBytes(), Base64.NO_WRAP)
            );

            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb url = " + url);

            Activity activity = KGTools.getActivity();
            KGTools.showKGView(new KGCommonPrivacyView(activity, url, new KGCommonPrivacyView.WebCloseListener() {
                @Override
                public void onResult(int code) {
                    callbackResult(cb, code, "No!");
                }
            }));
        } catch (Throwable e) {
            KGLog.w("[sdk-log-privacy]", "openDeleteAccountWeb error=" + e.toString());
        }
    }

    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
