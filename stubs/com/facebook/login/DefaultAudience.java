package com.facebook.login;

/** Stand-in for who sees what the app posts after a Facebook login. */
public enum DefaultAudience {
    /**
     * The SDK also has NONE and EVERYONE.
     */
    ONLY_ME, FRIENDS
}
