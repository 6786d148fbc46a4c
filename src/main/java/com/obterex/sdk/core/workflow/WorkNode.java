/*
 * Adapts a Worker into one WorkFlow step. doWork stores the flow's continuation and runs the
 * worker, then completes at once if autoNext is set; otherwise the worker must call onCompleted on
 * the node to let the flow continue.
 */
package com.obterex.sdk.core.workflow;

public final class WorkNode implements IWorkNode {

    private final Worker worker;
    private final boolean autoNext;

    private final int priority;
    private boolean isCompleted;
    private WorkCallback callback;

    public WorkNode(int priority, Worker worker) {
        this(priority, true, worker);
    }

    public WorkNode(int priority, boolean autoNext, Worker worker) {
        this.priority = priority;
        this.worker = worker;
        this.isCompleted = false;
        this.autoNext = autoNext;
    }

    void doWork(WorkCallback workCallback) {
        this.callback = workCallback;
        worker.doWork(this);
        if (autoNext) {
            onCompleted();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void onCompleted() {
        // Later calls return early, so a node completed by both its worker and autoNext advances
        // the flow once.
        if (isCompleted) return;
        if (callback != null) {
            callback.onWorkCompleted();
        }
        isCompleted = true;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }
}
