package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's start-up: keeps its settings; TwitterCore works only after it, as in the kit. */
public class Twitter {

    static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
