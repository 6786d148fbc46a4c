/*
 * Builds one signed GET from the parameters FPCmsSDK stored, sends it asynchronously through
 * FPHttpUtil, and hands the answer's data object to a LoadCallback. The base URL, key and secret
 * are taken out of a copy of those parameters. Only the remaining keys go into game_data, so the
 * secret signs the query but is never sent in it. An answer passes only when both the HTTP status
 * and the body code say success.
 */
package com.obterex.sdk.notice.api;

import android.util.Base64;

import com.obterex.sdk.cms.interfaces.LoadCallback;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPEncrypt;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Talks to the notice service that cmsInit's baseUrl names, signing as the survey service's
 * requests are: GET {baseUrl}/api/notice/init?game_data=E&os=android&sdk_version=V&ts=T with
 * headers api_key (cmsInit's apiKey) and sign, the Base64 HMAC-SHA256 with apiSecret of that
 * sorted query. game_data is the JSON of cmsInit's other parameters.
 */
public final class FPCmsApi {

    /**
     * The answer's data, on the UI thread, when the service answers code 200; any other answer or
     * a failure is only logged.
     */
    public void askRequiredNotice(LoadCallback<JSONObject> callback) {
        // A copy, so the removes below never touch FPCmsSDK's own map; every key left after them
        // ends up in game_data.
        Map<String, Object> params = new HashMap<>(FPCmsSDK.getInstance().getInitParams());
        String baseUrl = FPStrUtil.toString(params.remove("baseUrl"), "");
        // Only one trailing slash is cut, so a base ending in '/' joins '/api/notice/init' without
        // a double slash.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String apiKey = FPStrUtil.toString(params.remove("apiKey"), "");
        String apiSecret = FPStrUtil.toString(params.remove("apiSecret"), "");
        // Keys in alphabetical order, as they are signed
        String query = "game_data=" + FPHttpUtil.encode(new JSONObject(params).toString())
                + "&os=android"
                + "&sdk_version=" + FPCmsSDK.VERSION
                + "&ts=" + System.currentTimeMillis();
        // The sign header covers the query text exactly as sent, ts in milliseconds included, and
        // not the host or path, so the signed text and the sent text must stay identical. NO_WRAP
        // keeps the Base64 value on one line, as a header value must be.
        FPRequest request = new FPRequest.Builder()
                .url(baseUrl + "/api/notice/init?" + query)
                .get()
                .addHeader("api_key", apiKey)
                .addHeader("sign", Base64.encodeToString(FPEncrypt.hmacSHA256Bytes(apiSecret, query), Base64.NO_WRAP))
                .build();
        // On the refused and failed paths the callback is never invoked, so a caller must not rely
        // on getting an answer.
        FPHttpUtil.send(request, new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                if (!response.isSuccessful()) {
                    FPLog.wf("[FPCmsApi|askRequiredNotice] response error: {0} {1}", response.httpCode(), response.msg());
                    return;
                }
                final JSONObject answer = response.bodyJson();
                // An HTTP success can still carry a refusal in the body, so only a body code of
                // 200 goes on.
                if (FPJson.optInt(answer, "code") != 200) {
                    FPLog.wf("[FPCmsApi|askRequiredNotice] refused: {0}", answer);
                    return;
                }
                // answer is final so that this lambda, which runs later on the UI thread, can read
                // it.
                FPThreadUtil.runOnUI(() -> callback.onCallback(FPJson.optJObject(answer, "data")));
            }

            @Override
            public void onFailure(FPRequest fpRequest, Exception e) {
                FPLog.w("[FPCmsApi|askRequiredNotice] failure", e);
            }
        });
    }
}
