/*
 * Continuation a node invokes on completion so its flow runs the next node.
 */
package com.obterex.sdk.core.workflow;

public interface WorkCallback {
    void onWorkCompleted();
}
