package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

/** Stand-in for the cloud-game daemon's request type: only its answer callback. */
public final class DaemonRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private DaemonRequest() {
    }
}
