/*
 * Runs doInBackground on a worker from one cached pool shared by every task, then posts
 * onPostExecute with its result to the main thread. execute returns at once, and each call runs
 * the work again, even on the same task.
 */
package com.galdarix.library.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then onPostExecute with its result on the main thread.
 */
public abstract class SdkAsyncTask<Params, Progress, Result> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    public SdkAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // The handler is bound to the main looper, so execute may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends on the worker thread, and onPostExecute is not
                // posted.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
