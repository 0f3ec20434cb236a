package com.branoro.msmartsdk.common.task;

/**
 * Result hook of a background task: onComplete with its result, onTaskCancelled when cancelled.
 */
public abstract class AsyncTaskCallback<T> {
    protected abstract void onComplete(T result);

    protected void onTaskCancelled() {
    }

    /** Lets a task of another package hand its result on. */
    public static <T> void notifyComplete(AsyncTaskCallback<T> callback, T result) {
        callback.onComplete(result);
    }

    public static void notifyCancelled(AsyncTaskCallback<?> callback) {
        callback.onTaskCancelled();
    }
}
