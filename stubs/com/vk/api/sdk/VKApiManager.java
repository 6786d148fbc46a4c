package com.vk.api.sdk;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.exceptions.VKApiException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the VK API manager. VK's API can't be reached here, so it answers "users.get" for
 * the local account whose token (standin.SignIn) it holds: the account's id (it has no name or
 * photo). Without a valid token it tells VK's token-expired handlers and fails.
 */
public class VKApiManager {

    /** The API settings: the API version the client speaks. */
    public static class Config {
        public String getVersion() {
            return "5.131";
        }
    }

    private final Config config = new Config();
    private final VKAccessToken token;

    VKApiManager(VKAccessToken token) {
        this.token = token;
    }

    public Config getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException {
        if (token == null || !token.isValid()) {
            VK.tokenExpired();
            throw new VKApiException("User authorization failed: no valid access token");
        }
        if (!"users.get".equals(call.method)) {
            throw new VKApiException("Unknown method passed: " + call.method);
        }
        try {
            JSONObject user = new JSONObject().put("id", token.getUserId());
            return parser.parse(new JSONObject().put("response", new JSONArray().put(user)).toString());
        } catch (org.json.JSONException e) {
            throw new VKApiException(e.toString());
        }
    }
}
