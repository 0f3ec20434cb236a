package com.branoro.msmartsdk.openapi.event;

/**
 * Receives the SDK events (codes in access.EventCode).
 */
public interface MSmartEventListener {
    void onSDKEventNotify(MSmartEvent event);
}
