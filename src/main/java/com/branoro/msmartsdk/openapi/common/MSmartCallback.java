package com.branoro.msmartsdk.openapi.common;

/**
 * Callback of a call that completes without data.
 */
public interface MSmartCallback extends MSmartErrorCallback {
    void onComplete();
}
