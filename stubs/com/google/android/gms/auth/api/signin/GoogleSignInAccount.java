package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for a signed-in Google account: the local account that the sign-in stand-in signed in,
 * with an ID token (standin.SignIn) when one was asked for, valid for an hour. The local account
 * has no e-mail address, name or photo.
 */
public final class GoogleSignInAccount {

    static final long ID_TOKEN_LIFETIME_MS = 3600 * 1000L;

    private final String id;
    private final String idToken;
    private final long expires;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
        this.expires = System.currentTimeMillis() + ID_TOKEN_LIFETIME_MS;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    /**
     * Null even when the options asked for an e-mail address, which Play services would then
     * supply.
     */
    public String getEmail() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
