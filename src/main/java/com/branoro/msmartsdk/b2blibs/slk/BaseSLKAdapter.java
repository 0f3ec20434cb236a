package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

/**
 * Base of the b2b adapters: initialize() registers the adapter for the SDK's events.
 */
public abstract class BaseSLKAdapter implements MSmartEventListener {
    public void initialize() {
        MSmartSDK.getInstance().registerSDKEvent(this);
    }
}
