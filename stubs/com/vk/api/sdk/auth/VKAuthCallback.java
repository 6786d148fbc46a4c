package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

/** Stand-in for the VK sign-in callback. */
public interface VKAuthCallback {

    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException authException);
}
