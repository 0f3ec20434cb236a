/*
 * Base for Runnable tasks that also receive messages on the main thread through mMainHandler;
 * subclasses override handleMessage and cancel, and use isMainThread to decide between calling a
 * callback directly and posting it.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.RunnableTaskMessageCallback;

public abstract class RunnableTask implements Runnable {

    protected static final int MSG_TIMEOUT = 1;

    public final Handler mMainHandler = new Handler(Looper.getMainLooper(), new RunnableTaskMessageCallback(this));

    public boolean handleMessage(Message msg) {
        return true;
    }

    public boolean cancel() {
        return false;
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
