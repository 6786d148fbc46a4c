package com.facebook.share;

/** Stand-in for the Facebook share result type. */
public interface Sharer {

    /** A finished share. */
    final class Result {
    }
}
