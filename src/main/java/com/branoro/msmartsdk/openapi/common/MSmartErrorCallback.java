package com.branoro.msmartsdk.openapi.common;

/**
 * The error half shared by every SDK callback.
 */
public interface MSmartErrorCallback {
    void onError(MSmartErrorMessage errMsg);
}
