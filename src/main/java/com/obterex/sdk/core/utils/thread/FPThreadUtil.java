/*
 * Process-wide thread helpers backed by one instance created when the class loads: an unbounded
 * pool for background work and a lazily made main-thread Handler. runOnUI runs the action inline
 * when already on the main thread and posts it otherwise.
 */
package com.obterex.sdk.core.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.core.log.FPLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程处理工具类, 主要作用是创建线程池和单独提供UI线程的Handler
 */
public final class FPThreadUtil {

    /**
     * 线程执行器, 当线程池中的线程数量满时, 并且线程等待队列长度满时, 可以再次创建新的线程执行任务
     * @return ExecutorService
     */
    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable action) {
        INSTANCE.mExecutor.execute(action);
    }

    /**
     * UI线程的Handler
     * @return Handler
     */
    public static Handler UIHandler() {
        return INSTANCE.mainHandler();
    }

    public static void runOnUI(Runnable action) {
        if (isUIThread()) {
            action.run();
        } else {
            UIHandler().post(action);
        }
    }

    /**
     * Always posts, even on the main thread, so the action runs after the delay and never inline.
     */
    public static void runOnUI(Runnable action, long delay) {
        UIHandler().postDelayed(action, delay);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private final ExecutorService mExecutor;   // 动态线程池, thread数量没限, 可以解决线程的饥饿问题(线程无数, 线程池中的线程会自动回收(取决存活时间))
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);

    private Handler mHandler;

    private FPThreadUtil() {
        super();
        // Core size 0 with a SynchronousQueue means a task is handed at once to an idle thread or
        // a new thread and never waits in a queue. Threads idle for 60 seconds end.
        mExecutor = new ThreadPoolExecutor( 0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                r -> {
                    // Threads are named FP-Thread-0, FP-Thread-1 and so on.
                    final String name = "FP-Thread-" + mThreadNumber.getAndIncrement();
                    FPLog.i("[FPThreadUtil|newThread] name: {0}", name);
                    return new Thread(r, name);
                });
    }

    /**
     * Double-checked locking on the class creates the Handler once, on first use.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (FPThreadUtil.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    private final static FPThreadUtil INSTANCE = new FPThreadUtil();

}
