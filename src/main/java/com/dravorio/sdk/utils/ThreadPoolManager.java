/*
 * Holds process-wide executors built once when the class loads and used by callers such as the
 * share helpers. EXECUTOR is a bounded pool that drops excess work, and CACHED_EXECUTOR grows a
 * thread per task with no queue. SINGLE_EXECUTOR runs tasks one at a time in submit order.
 */
package com.dravorio.sdk.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {

    /**
     * Seconds that threads above the core size may stay idle in EXECUTOR before ending.
     */
    private static final long KEEP_ALIVE = 1L;
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    /**
     * Examples: 4 CPUs give a core of 5 and a maximum of 9, and 1 or 2 CPUs give a core of 3 and a
     * maximum of 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 3);
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5;// 2个CPU的话，那就有5个线程
    /**
     * Threads beyond the core size start only once these 128 slots are full.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
            128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Both pools share this factory, so thread numbers run on across them.
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, WORK_QUEUE,
            THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());
    /**
     * The SynchronousQueue holds nothing, so each task goes to an idle thread or a new one.
     * Threads beyond the core size end after 60 idle seconds.
     */
    public static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR;
    public static final ExecutorService SINGLE_EXECUTOR;

    static {
        SCHEDULED_EXECUTOR = Executors
                .newSingleThreadScheduledExecutor();
        SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    }

}
