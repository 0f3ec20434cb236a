/*
 * Links a caller to one asynchronous transport: the AsyncTask doing the work and the callback that
 * receives progress. The completed flag is set once getResponse has produced a response, and from
 * then on cancelTask and dispatchProgress do nothing.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 请求会话
 */
public class TransportSession<Result> {

    public volatile boolean completed;
    public AsyncTask<Void, Bundle, TransportResponse<Result>> task;
    public TransportCallback<Result> callback;

    TransportSession() {

    }

    /**
     * 取消当前的请求任务
     */
    public final void cancelTask() {
        // Cancellation is skipped once a response has been taken or the task is already cancelled.
        if (task != null && !task.isCancelled() && !completed) {
            task.cancel(true);
        }
    }

    public final boolean isCompleted() {
        return completed;
    }

    public final boolean isCancelled() {
        // A session without a task counts as cancelled.
        return task == null || task.isCancelled();
    }

    public final void dispatchProgress(Bundle progress) {
        if (!completed && callback != null) {
            Log.i("HttpHelper", "callOnProgressUpdate");
            callback.onProgressUpdate(progress);
        }
    }

    /**
     * Blocks until the task finishes. Interruption, a failure inside the task and cancellation all
     * map to ERROR_CODE_INTERRUPTED, and every outcome marks the session completed.
     */
    public TransportResponse<Result> getResponse(){
        TransportResponse<Result> response;
        try {
            response = task.get();
            completed = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            response = new TransportResponse<>(TransportResponse.ERROR_CODE_INTERRUPTED, e.getMessage(), null);
            completed = true;
        } catch (ExecutionException | CancellationException e) {
            e.printStackTrace();
            response = new TransportResponse<>(TransportResponse.ERROR_CODE_INTERRUPTED, e.getMessage(), null);
            completed = true;
        }
        return response;
    }


    /**
     * Handles the same failures as getResponse, but with a bounded wait.
     */
    public TransportResponse<Result> getResponse(
            int timeout, TimeUnit timeUnit, boolean shutdownExcutorIfTimeout){
        TransportResponse<Result> response;
        try {
            response = task.get(timeout, timeUnit);
            completed = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            response = new TransportResponse<>(TransportResponse.ERROR_CODE_INTERRUPTED, e.getMessage(), null);
            completed = true;
        } catch (ExecutionException | CancellationException e) {
            e.printStackTrace();
            response = new TransportResponse<>(TransportResponse.ERROR_CODE_INTERRUPTED, e.getMessage(), null);
            completed = true;
        }catch (TimeoutException e){
            e.printStackTrace();
            response = new TransportResponse<>(4610, e.getMessage(), null);
            // A timeout yields code 4610. Unless this flag is set, the task keeps running and the
            // session is not marked completed, so getResponse can be called again.
            if (shutdownExcutorIfTimeout){
                completed = true;
                task.cancel(true);
            }
        }
        return response;
    }
}
