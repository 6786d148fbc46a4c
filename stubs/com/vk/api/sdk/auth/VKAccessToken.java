package com.vk.api.sdk.auth;

/** Stand-in for a VK access token: the local account signed in, its token (standin.SignIn) and no e-mail address. */
public class VKAccessToken {

    private final int userId;
    private final String accessToken;

    public VKAccessToken(int userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public boolean isValid() {
        return standin.SignIn.check("vk", accessToken) != null;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return null;
    }
}
