/*
 * Asks the server whether a questionnaire should be shown for an event. It reads the config stored
 * by `FPCms.init` and merges `userInfo` with the event data into game_data. It then sends a GET to
 * /api/survey/init carrying game_data, os, sdk_version and a millisecond timestamp, with the api
 * key and an HMAC-SHA256 signature as headers. Only a successful HTTP response whose body code is
 * 200 reaches the callback, on the UI thread; every other outcome is only logged.
 */
package com.obterex.sdk.cms;

import android.util.Base64;

import com.obterex.sdk.cms.interfaces.LoadCallback;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stateless helper used only from within this package; all inputs come from the arguments and the
 * `FPCms` config.
 */
final class FPCmsApi {
    /**
     * 检查是否需要显示问卷/调研
     *
     * @param callback 回调
     */
    public static void askRequiredQuestionnaire(JSONObject eventData, LoadCallback<JSONObject> callback) {
        // config
        FPConfig config = FPCms.Instance().getConfig();
        // 当前系统毫秒数
        String ts = Long.toString(System.currentTimeMillis());

        // 游戏数据
        final JSONObject gameDataJson = FPJson.mergeNewJObject(config.userInfo, eventData);
        // 转码
        String gameDataEncode = FPHttpUtil.encode(gameDataJson.toString());
        // sign
        TreeMap<String, String> signParams = new TreeMap<>();
        // The TreeMap keeps keys sorted, so the signed string always lists game_data, os,
        // sdk_version, ts in that order. The signed game_data is the same encoded value placed in
        // the URL.
        signParams.put("game_data", gameDataEncode);
        signParams.put("os", config.os);
        signParams.put("sdk_version", config.sdkVersion);
        signParams.put("ts", ts);

        // url
        String url = config.baseUrl
                + "/api/survey/init"
                + "?game_data=" + gameDataEncode
                + "&os=" + config.os
                + "&sdk_version=" + config.sdkVersion
                + "&ts=" + ts;

        // The timestamp appears both in the URL and in the signed parameters, so the two must use
        // the same `ts` string.
        FPRequest request = new FPRequest.Builder()
                .url(url)
                .get()
                .addHeader("api_key", config.apiKey)
                .addHeader("sign", signature(signParams))
                .build();
        FPHttpUtil.send(request, new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                try {
                    // On an unsuccessful response the callback never fires.
                    if (!response.isSuccessful()) {
                        FPLog.wf("[FPCmsApi|askRequiredQuestionnaire] response error: {0}", response.msg());
                        return;
                    }
                    String bodyString = response.bodyString();
                    FPLog.i("[FPCmsApi|askRequiredQuestionnaire] body: {0}", bodyString);
                    final JSONObject responseJson = FPJson.toJObject(bodyString);
                    // Parsing happens on the response thread; the callback is posted to the UI
                    // thread because it goes on to create and show views.
                    FPThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // A body code other than 200, or a missing callback, ends the flow
                            // without any notice to the caller.
                            if (callback != null && FPJson.optInt(responseJson, "code") == 200) {
                                JSONObject resultJson = new JSONObject();
                                FPJson.put(resultJson, "surveyData", FPJson.optJObject(responseJson, "data"));
                                // The merged game data is handed back so `FPCms` can embed it in
                                // the H5 URL.
                                FPJson.put(resultJson, "gameData", gameDataJson);
                                callback.onCallback(resultJson);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Any error during parsing or posting is only printed; the callback is not
                    // called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(FPRequest fpRequest, Exception e) {
                // Network failures are only logged.
                FPLog.w("[FPCmsApi|askRequiredQuestionnaire] failure", e);
            }
        });
    }

    /**
     * Joins the sorted pairs as key=value with '&', e.g.
     * "game_data=X&os=android&sdk_version=1.0&ts=123". It signs that string with `apiSecret` and
     * Base64-encodes the result with `NO_WRAP`, so the value has no line breaks and fits in one
     * header.
     */
    private static String signature(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
        }
        byte[] hmacBytes = hmacSHA256Bytes(FPCms.Instance().getConfig().apiSecret, sb.toString());
        return Base64.encodeToString(hmacBytes, Base64.NO_WRAP);
    }

    /**
     * Any failure, including a null secret, is caught and yields an empty array instead of an
     * exception, so the request is still sent.
     */
    private static byte[] hmacSHA256Bytes(String secret, String message) {
        byte[] hmacSha256;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(FPIOUtil.UTF8_CHARSET), "HmacSHA256");
            mac.init(secretKeySpec);
            hmacSha256 = mac.doFinal(message.getBytes(FPIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FPLog.w("[FPCmsApi|hmacSHA256Bytes] calculate failure: " + message, e);
            hmacSha256 = new byte[0];
        }
        return hmacSha256;
    }
}
