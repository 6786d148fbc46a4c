package com.obterex.sdk.core.utils.thread.limiter;

public final class RunnableWrapper implements Runnable {

    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable mRun, Trigger mTrigger) {
        this.mRun = mRun;
        this.mTrigger = mTrigger;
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
        // Also equal to the wrapped runnable itself, not only to this wrapper.
        return this == obj || mRun == obj;
    }

}
