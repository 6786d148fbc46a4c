/*
 * Runs two account-deletion flows for the host game and reports each outcome through
 * AccountCallback as a JSON string with "code" and "msg". restoreAccount reads the player's
 * identifiers from a JSON parameter string and sends a cancel-unregister request.
 * openDeleteAccountWeb packs the parameters plus SDK details into a Base64 query value and shows
 * the deletion page in a web view. Every exception path reports code 9999 through callbackResult,
 * so the caller always receives one result.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGCommonPrivacyView;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.widget.FPViewManager;

import org.json.JSONObject;

public enum KGAccountDeleteInternal {
    INSTANCE;

    /**
     * Keys missing from params become empty strings. The gameId is written into the shared
     * KGPrivacy config before the request is sent. The server's "code" and "msg" are passed
     * through unchanged, and -1 is used when the body has no code.
     */
    public void restoreAccount(String domain, String params, AccountCallback cb) {
        try {
            JSONObject paramJson = FPJson.toJObject(params);
            String gameId = paramJson.optString("gameId", "");
            String fpid = paramJson.optString("fpid", "");
            String lang = paramJson.optString("lang", "");
            String token = paramJson.optString("token", "");
            KGPrivacy.getInstance().getConfig().setGameId(gameId);
            ApiManager.cancelUnregister(domain, gameId, fpid, lang, token, new FPCallback() {
                @Override
                public void onResponse(FPResponse response) {
                    try {
                        JSONObject json = response.bodyJson();
                        int code = json.optInt("code", -1);
                        String msg = json.optString("msg", "");
                        callbackResult(cb, code, msg);
                    } catch (Throwable t) {
                        callbackResult(cb, 9999, "unknown mistake：" + t.toString());
                    }
                }

                @Override
                public void onFailure(FPRequest request, Exception e) {
                    callbackResult(cb, 9999, "unknown mistake：" + e.toString());
                }
            });
        } catch (Throwable e) {
            callbackResult(cb, 9999, "unknown mistake：" + e.toString());
            FPLog.w(KGPrivacy.TAG + "cancelAccountDelete error=" + e.toString());
        }
    }

    /**
     * Does nothing when cb is null. Otherwise it builds, for example, {"code":0,"msg":"ok"} from
     * code 0 and message "ok" and delivers it as a string.
     */
    private void callbackResult(AccountCallback cb, int code, String msg) {
        if (cb != null) {
            JSONObject data = new JSONObject();
            FPJson.put(data, "code", code);
            FPJson.put(data, "msg", msg);
            cb.onResult(data.toString());
        }
    }

    /**
     * The caller's JSON is extended with sdk_ver, game_name and notch_width before it is encoded.
     * The result is only reported when the web view closes, and it uses the code that
     * KGCommonPrivacyView hands back.
     */
    public void openDeleteAccountWeb(String domain, String params, AccountCallback cb) {
        try {
            JSONObject paramJson = FPJson.toJObject(params);
            FPJson.put(paramJson, "sdk_ver", KGConfig.sdkVersion);
            FPJson.put(paramJson, "game_name", getAppName(FPSDK.getActivity()));
            FPJson.put(paramJson, "notch_width", ScaleUtil.getMaxNotchWidth());

            FPLog.d(KGPrivacy.TAG + "openDeleteAccountWeb params = " + paramJson.toString());

            String url = domain + "/home?params=" + FPHttpUtil.encode(
                    Base64.encodeToString(paramJson.toString().getBytes(), Base64.NO_WRAP)
            );

            FPLog.d(KGPrivacy.TAG + "openDeleteAccountWeb url = " + url);

            Activity activity = FPSDK.getActivity();
            FPViewManager.showView(new KGCommonPrivacyView(activity, url, new KGCommonPrivacyView.WebCloseListener() {
                @Override
                public void onResult(int code) {
                    callbackResult(cb, code, "No!");
                }
            }));
        } catch (Throwable e) {
            callbackResult(cb, 9999, "unknown mistake：" + e.toString());
            FPLog.w(KGPrivacy.TAG + "openDeleteAccountWeb error=" + e.toString());
        }
    }

    /**
     * Resolves the application label through its resource id. If the label is not a resource,
     * labelRes is 0 and getString throws; that exception and any other are caught, and null is
     * returned.
     */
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
