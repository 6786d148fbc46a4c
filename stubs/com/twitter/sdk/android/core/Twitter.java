package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's start-up: keeps the settings the sign-in stand-in needs. */
public class Twitter {

    static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
