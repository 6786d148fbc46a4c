/*
 * Wraps the privacy and account endpoints as static helpers. Each builds a KGRequestSignBody of
 * key/value fields, sends it through FPHttpUtil, and passes the response to the caller's
 * FPCallback on the UI thread. The first three helpers read their fields and base URL from the
 * config held by the KGPrivacy singleton. cancelUnregister takes every value as an argument
 * instead.
 */
package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.interfaces.FPCallback;

/**
 * Static helpers that build a signed body, send it with FPHttpUtil (a GET carries it as its
 * query), and hand the response to the given callback on the UI thread.
 */
public class ApiManager {

    /**
     * 获取用户隐私协议同意状态信息 通用
     */
    public static void getUserPrivacy(FPCallback c) {
        // Reads the config from the KGPrivacy singleton, so a config must be set there before this
        // call, or dereferencing it fails.
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        KGRequestSignBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("fpid", mConfig.getFpid())
                .add("language", mConfig.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        // For GET, the signed fields travel as the query string after "?", so the request has no
        // body.
        FPHttpUtil.send(new FPRequest.Builder()
                .url(mConfig.getBaseUrl() + "/user/privacy?" + body.query())
                .get()
                .toUIThread()
                .build(), c);
    }


    /**
     * 同意用户协议 通用
     */
    public static void agreePrivacy(FPCallback c) {
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        KGRequestSignBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("fpid", mConfig.getFpid())
                .add("language", mConfig.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        // Sends the same four fields as getUserPrivacy, but as a POST body instead of a query
        // string.
        FPHttpUtil.send(new FPRequest.Builder()
                .url(mConfig.getBaseUrl() + "/user/agree_all")
                .post(body)
                .toUIThread()
                .build(), c);
    }


    /**
     * 获取用户信息及协议状态 国服 Android
     */
    public static void updateCnPrivacy(FPCallback c) {
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        // Differs from getUserPrivacy by adding a fixed os value of "Android" and leaving out the
        // language field.
        KGRequestSignBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("os", "Android")
                .add("fpid", mConfig.getFpid())
                .add("sdk_ver", KGConfig.sdkVersion);
        FPHttpUtil.send(new FPRequest.Builder()
                .url(mConfig.getBaseUrl() + "/user/privacy_latest?" + body.query())
                .get()
                .toUIThread()
                .build(), c);
    }

    /**
     * 尝试取消注销账号的请求
     */
    public static void cancelUnregister(String baseUrl, String gameId, String fpid, String lang, String token, FPCallback c) {
        // The key here is "lang", not "language" as in the other helpers, and a token field is
        // added at the end.
        KGRequestSignBody body = new KGRequestSignBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("sdk_ver", KGConfig.sdkVersion)
                .add("token", token);
        FPHttpUtil.send(new FPRequest.Builder()
                .url(baseUrl + "/user/unregister/cancel")
                .post(body)
                .toUIThread()
                .build(), c);
    }

}
