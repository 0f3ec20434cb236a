package com.galdarix.uhome.smart.api.listener;

/** Devices the smart SDK finds and loses. */
public interface SmartDeviceListener {
    void onError(int errorCode);

    void onDeviceFound(String deviceId);

    void onDeviceLost(String deviceId);
}
