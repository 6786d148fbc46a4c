package com.obterex.sdk.core.workflow;

/**
 * the task for each node
 */
public interface Worker {

    /**
     * the function for job execute
     *
     * @param node current node
     */
    void doWork(IWorkNode node);

}
