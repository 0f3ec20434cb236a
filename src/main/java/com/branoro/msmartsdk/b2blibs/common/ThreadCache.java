/*
 * Lazily builds three shared executors: a single-thread worker, a fixed-size task pool and a
 * cached pool. Each getter uses double-checked locking on the class lock, so the first caller
 * creates the executor and later callers reuse it.
 */
package com.branoro.msmartsdk.b2blibs.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ThreadPoolFactory;
import unnamed.DaemonThreadFactory;

/**
 * 全局的线程池
 */
public class ThreadCache {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static volatile ExecutorService workerThread;
    private static volatile ExecutorService taskThreadPool;
    private static volatile ExecutorService cacheThreadPool;

    public static ExecutorService getWorkerThread() {
        if (workerThread == null) {
            synchronized (ThreadCache.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an executor; volatile makes the built one visible to other threads.
                if (workerThread == null)
                    workerThread = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
            }
        }
        return workerThread;
    }

    public static ExecutorService getTaskThreadPool() {
        if (taskThreadPool == null) {
            synchronized (ThreadCache.class) {
                // Sized CPU_COUNT * 2 + 4, e.g. 4 processors give 12 threads.
                if (taskThreadPool == null)
                    taskThreadPool = Executors.newFixedThreadPool(CPU_COUNT * 2 + 4, new ThreadPoolFactory());
            }
        }
        return taskThreadPool;
    }

    public static ExecutorService getCacheThreadPool() {
        if (cacheThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (cacheThreadPool == null) {
                    cacheThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cacheThreadPool;
    }

}
