/*
 * Shares one cached thread pool for the SDK's inner work. Each task starts on an idle thread or a
 * new one, so tasks run concurrently with no order between them.
 */
package com.galdarix.library.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads for the SDK's inner asynchronous steps.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
