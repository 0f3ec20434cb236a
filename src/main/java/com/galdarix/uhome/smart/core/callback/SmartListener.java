package com.galdarix.uhome.smart.core.callback;

/** Events of the smart SDK. */
public interface SmartListener {
    void onError(int error);

    void onSessionError(String productKey);

    void onMessage(String message);
}
