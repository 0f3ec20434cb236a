package com.branoro.msmartsdk.openapi.common;

/**
 * Callback of a call that completes with data.
 */
public interface MSmartDataCallback<T> extends MSmartErrorCallback {
    void onComplete(T data);
}
