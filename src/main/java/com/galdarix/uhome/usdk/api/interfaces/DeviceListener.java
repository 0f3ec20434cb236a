package com.galdarix.uhome.usdk.api.interfaces;

/** Events of the smart-device sessions. */
public interface DeviceListener {
    void onSmartError(int errorCode);

    void onSessionException(String session);

    void onBusinessMessage(String message);
}
