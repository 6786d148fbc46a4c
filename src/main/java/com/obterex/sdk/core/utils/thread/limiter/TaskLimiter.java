/*
 * Caps how many tasks run at once on an executor. Extra tasks wait in a list: exec appends them
 * and firstExec puts them at the front. Each finished wrapper fires the trigger, which frees a
 * slot and starts the head of the list. All count and list changes happen under this object's
 * lock.
 */
package com.obterex.sdk.core.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Task执行最大数量限制
 */
public final class TaskLimiter{

    private final int mMaxTaskSize;

    private final LinkedList<RunnableWrapper> mTaskList;
    private final Trigger mTrigger;
    private final Executor mExecutor;
    /**
     * Tasks handed to the executor that have not yet finished.
     */
    private int mCurrentTaskCount;

    /**
     * @param maxTaskSize 最大同时执行的task数量
     * @param executor task的执行器
     */
    public TaskLimiter(int maxTaskSize, Executor executor) {
        super();
        this.mTrigger = () -> scheduleNext();
        this.mMaxTaskSize = maxTaskSize;
        this.mExecutor = executor;
        this.mTaskList = new LinkedList<>();
    }

    /**
     * 执行
     */
    public void exec(Runnable action) {
        schedule(new RunnableWrapper(action, mTrigger));
    }

    /**
     * 优先执行
     */
    public void firstExec(Runnable action) {
        firstSchedule(new RunnableWrapper(action, mTrigger));
    }

    /**
     * 清除排队中的tasks
     */
    public void clearTasks() {
        // The clear is itself a priority task. With a limit of 2, two tasks running and three
        // queued, it goes first in line, and once a slot frees it empties whatever is queued at
        // that moment.
        firstExec(() -> {
            synchronized (this) {
                this.mTaskList.clear();
            }
        });
    }

    private void startTask(Runnable task) {
        if (task == null) return;
        mCurrentTaskCount++;
        mExecutor.execute(task);
    }

    private synchronized void firstSchedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addFirst(task);
        }
    }

    private synchronized void schedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addLast(task);
        }
    }

    private synchronized void scheduleNext() {
        mCurrentTaskCount--;

        if (mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            RunnableWrapper task = mTaskList.pollFirst();
            startTask(task);
        }
    }

}
