package com.galdarix.library.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread that hands results and events to the app, in order. After shutdown the next
 * getInstance starts a new one.
 */
public class CallbackExecutor {

    private static CallbackExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized CallbackExecutor getInstance() {
        if (instance == null || instance.executor.isShutdown()) {
            instance = new CallbackExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
