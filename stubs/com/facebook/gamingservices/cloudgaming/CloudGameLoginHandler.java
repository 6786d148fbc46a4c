package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.HashSet;

import standin.SignIn;

/**
 * Stand-in for the Facebook cloud-game login. In a cloud game the player is already signed in by
 * the cloud host, which can't run here: init signs in the local account of this app (id
 * standin.SignIn.userId("facebook", package name), token SignIn.token, graph domain "gaming"),
 * makes it the current token and hands it back.
 */
public final class CloudGameLoginHandler {

    private CloudGameLoginHandler() {
    }

    /**
     * timeoutInSec is ignored here; the SDK waits that long for the cloud host's answer.
     */
    public static AccessToken init(Context context, int timeoutInSec) throws FacebookException {
        String userId = SignIn.userId("facebook", context.getPackageName());
        AccessToken token = new AccessToken(SignIn.token("facebook", userId), userId,
                new HashSet<>(Arrays.asList("public_profile", "gaming_profile")), "gaming");
        AccessToken.setCurrentAccessToken(token);
        return token;
    }
}
