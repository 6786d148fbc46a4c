package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Facebook SDK's token tracker: told each change of the current access token while tracking. */
public abstract class AccessTokenTracker {

    /**
     * A new tracker is not tracking until startTracking is called, unlike the SDK, whose tracker
     * constructor starts tracking.
     */
    private static final CopyOnWriteArrayList<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public boolean isTracking() {
        return TRACKING.contains(this);
    }

    public void startTracking() {
        TRACKING.addIfAbsent(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void changed(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : TRACKING) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
