package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a Facebook access token: issued by the login stand-in for the local account
 * (standin.SignIn), kept as the current token until logout, and told to the token trackers.
 */
public final class AccessToken {

    /** How long a token lasts before isExpired. */
    static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final String graphDomain;
    private final long expires;

    public AccessToken(String token, String userId, Set<String> permissions, String graphDomain) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.graphDomain = graphDomain;
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Trackers are called at once on the calling thread, and the token lives only in memory;
        // the SDK also caches it and tells trackers through a broadcast.
        AccessTokenTracker.changed(old, token);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getGraphDomain() {
        return graphDomain;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + ", graphDomain=" + graphDomain + "}";
    }
}
