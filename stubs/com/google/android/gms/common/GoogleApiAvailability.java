package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check: the Play services stand-ins (sign-in,
 * messaging, billing) are always there, so it answers SUCCESS.
 */
public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The context is unused and no install or version check runs.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
