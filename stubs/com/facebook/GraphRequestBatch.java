package com.facebook;

import java.util.Arrays;
import java.util.List;

/** Stand-in for a batch of Graph requests, run by GraphRequest.executeBatchAsync. */
public final class GraphRequestBatch {

    final List<GraphRequest> requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }
}
