/*
 * Each thread it builds is a daemon with the same fixed name, so pool threads never keep the JVM
 * alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * 守护线程
 */
public final class DaemonThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable run) {
        Thread thread = new Thread(run, "SLK_ThreadPool");
        thread.setDaemon(true);  //设置为守护线程
        return thread;
    }
}
