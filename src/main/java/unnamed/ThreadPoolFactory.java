/*
 * Thread factory for an executor: every thread it creates gets one fixed name and is a daemon.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class ThreadPoolFactory implements ThreadFactory {


    /**
     * Creates a daemon thread named "SLK_ThreadPool".
     */
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SLK_ThreadPool");
        // A daemon thread does not keep the JVM running once all non-daemon threads end.
        thread.setDaemon(true);
        return thread;
    }
}
