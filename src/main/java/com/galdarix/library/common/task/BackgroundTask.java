package com.galdarix.library.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A task of the SDK's device calls: called on the main thread it runs doInBackground on a worker
 * thread (as SdkAsyncTask does); called on any other thread it runs it there and then, so a caller
 * that is already in the background (e.g. stopping the SDK) has the work done before it goes on.
 * onPostExecute runs on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends SdkAsyncTask<Params, Progress, Result> {

    @SuppressWarnings("unchecked")
    @Override
    public final SdkAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return super.execute(params);
        }
        final Result result = doInBackground(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return this;
    }
}
