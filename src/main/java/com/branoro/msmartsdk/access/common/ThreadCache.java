/*
 * Lazily creates and hands out three process-wide executors: a single-thread executor that runs
 * tasks one at a time in submission order, a fixed pool sized from the processor count, and an
 * unbounded cached pool. Each getter uses double-checked locking on ThreadCache.class over a
 * volatile field, so each executor is built at most once and every caller gets the same instance.
 * No method here shuts them down.
 */
package com.branoro.msmartsdk.access.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DaemonThreadFactory;
import unnamed.ThreadPoolFactory;

/**
 * 多线程管理工具类
 */
public class ThreadCache {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static volatile ExecutorService workerThread;// 串行工作线程
    private static volatile ExecutorService taskThreadPool;// 任务线程池
    private static volatile ExecutorService cacheThreadPool;// 无限制大小的线程池

    /**
     * 获取一个工作线程
     */
    public static ExecutorService getWorkerThread() {
        // The unlocked volatile read keeps later calls lock-free; the second check inside the lock
        // stops two racing callers from both creating an executor.
        if (workerThread == null) {
            synchronized (ThreadCache.class) {
                if (workerThread == null) {
                    workerThread = Executors.newSingleThreadExecutor(
                            new DaemonThreadFactory());
                }
            }
        }

        return workerThread;
    }

    /**
     * 获取一个任务线程池
     */
    public static ExecutorService getTaskThreadPool() {
        if (taskThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (taskThreadPool == null) {
                    // The pool size is twice the processor count plus four, e.g. 12 threads on a
                    // 4-core device; extra tasks wait in the queue.
                    ExecutorService workThreadPool = Executors.newFixedThreadPool(CPU_COUNT * 2 + 4, new ThreadPoolFactory());
                    taskThreadPool = workThreadPool;
                }
            }
        }

        return taskThreadPool;
    }

    /**
     * 获取无限制大小的线程池
     */
    public static ExecutorService getCacheThreadPool() {
        if (cacheThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (cacheThreadPool == null) {
                    // Threads are created on demand with no upper limit, and idle ones are
                    // reclaimed after 60 seconds.
                    ExecutorService executorService = Executors
                            .newCachedThreadPool();

                    cacheThreadPool = executorService;
                }
            }
        }

        return cacheThreadPool;
    }

}
