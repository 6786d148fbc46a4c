/*
 * Contract through which a worker completes its node and reads its priority.
 */
package com.obterex.sdk.core.workflow;

public interface IWorkNode {
    void onCompleted();

    boolean isCompleted();

    int getPriority();
}
