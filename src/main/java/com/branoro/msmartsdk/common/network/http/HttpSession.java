/*
 * Completes once: execute's outcome is stored and a one-count latch is released, so getResponse
 * blocks until the request has ended.
 */
package com.branoro.msmartsdk.common.network.http;

import java.util.concurrent.CountDownLatch;

/**
 * Handle of one submitted request; getResponse waits until its answer is in.
 */
public class HttpSession<T> {
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile HttpResponse<T> mResponse;

    void setResponse(HttpResponse<T> response) {
        mResponse = response;
        mDone.countDown();
    }

    /**
     * On interruption, restores the interrupt flag and returns a fresh CODE_REQUEST_ERROR
     * response; the session itself stays unfilled until the request ends.
     */
    public HttpResponse<T> getResponse() {
        try {
            mDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new HttpResponse<>(HttpResponse.CODE_REQUEST_ERROR, 0, "interrupted", null, null);
        }
        return mResponse;
    }
}
