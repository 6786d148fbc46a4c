package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the result of a Facebook login: the token issued to the local account. */
public final class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
