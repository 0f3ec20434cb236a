package com.branoro.msmartsdk.openapi.common;

import android.os.Bundle;

/**
 * Callback of a call that runs in steps (configuration, OTA) and reports each step before the end.
 */
public interface MSmartStepDataCallback<T> extends MSmartDataCallback<T> {
    void onStepChanged(int totalStep, int currentStep, Bundle data);
}
