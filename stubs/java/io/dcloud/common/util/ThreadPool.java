// Stand-in for DCloud's 5+ runtime (not served): the runtime's worker threads.
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool self = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool self() {
        return self;
    }

    public void addThreadTask(Runnable task) {
        executor.execute(task);
    }
}
