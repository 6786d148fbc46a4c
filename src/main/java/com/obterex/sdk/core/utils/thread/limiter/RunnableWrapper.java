/*
 * Wraps a task so its Trigger fires after the task ends, even if it throws.
 */
package com.obterex.sdk.core.utils.thread.limiter;

public final class RunnableWrapper implements Runnable {

    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable run, Trigger trigger) {
        this.mRun = run;
        this.mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            mRun.run();
        } finally {
            mTrigger.next();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to itself or to the exact Runnable it wraps.
        return this == obj || mRun == obj;
    }

}
