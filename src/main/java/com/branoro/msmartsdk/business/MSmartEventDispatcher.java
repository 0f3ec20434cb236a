package com.branoro.msmartsdk.business;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * Internal sink of SDK events; a non-null answer tells the sender the event was refused.
 */
public interface MSmartEventDispatcher {
    MSmartErrorMessage dispatchSDKEvent(MSmartEvent event);
}
