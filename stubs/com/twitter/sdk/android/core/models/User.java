package com.twitter.sdk.android.core.models;

/**
 * Stand-in for a Twitter user as the account service answers it: the local account, which has an
 * id and no name, e-mail address or picture.
 */
public class User {

    private final long id;
    public final String name = null;
    public final String email = null;
    public final String profileImageUrl = null;
    public final String profileImageUrlHttps = null;

    public User(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
