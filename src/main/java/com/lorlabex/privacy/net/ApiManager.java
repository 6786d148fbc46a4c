package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

/**
 * Static helpers that build a signed body, send it with KGRequest, and hand the response to the
 * given callback.
 */
public class ApiManager {

    /**
     * 获取用户隐私协议同意状态信息 通用
     */
    public static void getUserPrivacy(Callback c) {
        // The three config-based calls read game, user and base URL from the config held by the
        // KGPrivacy singleton.
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("fpid", mConfig.getFpid())
                .add("language", mConfig.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest()
                .url(mConfig.getBaseUrl() + "/user/privacy")
                .get()
                .body(body)
                .callback(c).start();
    }


    /**
     * 同意用户协议 通用
     */
    public static void agreePrivacy(Callback c) {
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("fpid", mConfig.getFpid())
                .add("language", mConfig.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest()
                .url(mConfig.getBaseUrl() + "/user/agree_all")
                .post()
                .body(body)
                .callback(c).start();
    }


    /**
     * 获取用户信息及协议状态 国服 Android
     */
    public static void updateCnPrivacy(Callback c) {
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;
        // This region call sends "os" in place of "language".
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", mConfig.getGameId())
                .add("os", "Android")
                .add("fpid", mConfig.getFpid())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest()
                .url(mConfig.getBaseUrl() + "/user/privacy_latest")
                .get()
                .body(body)
                .callback(c).start();
    }

    /**
     * 尝试取消注销账号的请求
     */
    public static void cancelUnregister(String baseUrl, String gameId, String fpid, String lang, String token, Callback c) {
        KGConfig mConfig = KGPrivacy.getInstance().mConfig;

        // Unlike the calls above, every field comes from the arguments, not the config, and the
        // language key is "lang" rather than "language".
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("sdk_ver", KGConfig.sdkVersion)
                .add("token", token);
        new KGRequest()
                .url(baseUrl + "/user/unregister/cancel")
                .post()
                .body(body)
                .callback(c).start();
    }

}
