package com.google.android.gms.common;

/** Stand-in for Play services' availability answers (only the one the code compares with). */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
