package com.twitter.sdk.android.core;

/** Stand-in for a Twitter session: the local account signed in, with its OAuth token and secret. */
public class TwitterSession {

    /** The session's OAuth token and secret. */
    public static class AuthToken {
        public final String token;
        public final String secret;

        AuthToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    private final long userId;
    private final AuthToken authToken;

    public TwitterSession(long userId, String token, String secret) {
        this.userId = userId;
        this.authToken = new AuthToken(token, secret);
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
