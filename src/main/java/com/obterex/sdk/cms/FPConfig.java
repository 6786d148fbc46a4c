/*
 * Holds the settings parsed from the game's init JSON: key, secret, H5 base URL and user info. It
 * also holds the fixed `sdkVersion` and `os` sent with every request and URL. `create` fills the
 * shared fields on an `FPConfigImpl`, then calls `parseConfigDiff` for subclass-specific extras.
 */
package com.obterex.sdk.cms;

import com.obterex.sdk.core.utils.FPJson;

import org.json.JSONObject;

public abstract class FPConfig {
    public final String sdkVersion = "1.0";
    public final String os = "android";

    /**
     * api_key
     */
    public String apiKey;
    /**
     * 密钥
     */
    public String apiSecret;
    /**
     * h5地址前缀
     */
    public String baseUrl;
    /**
     * 用户信息
     */
    public JSONObject userInfo;

    public static FPConfig create(final JSONObject json) {
        FPConfig config = new FPConfigImpl();
        // 地址前缀
        config.baseUrl = FPJson.optString(json, "baseUrl");
        // Removes one trailing slash so appended paths such as "/api/survey/init" don't produce
        // "//"; "x/" becomes "x", but "x//" becomes "x/".
        if (config.baseUrl.endsWith("/")) {
            config.baseUrl = config.baseUrl.substring(0, config.baseUrl.length() - 1);
        }
        // apiKey
        config.apiKey = FPJson.optString(json, "apiKey");
        // 密钥
        config.apiSecret = FPJson.optString(json, "apiSecret");
        // 用户信息
        config.userInfo = FPJson.optJObject(json, "userInfo");
        // 额外设置
        config.parseConfigDiff(json);
        return config;
    }

    /**
     * 配置文件差异化
     */
    public abstract void parseConfigDiff(JSONObject json);
}
