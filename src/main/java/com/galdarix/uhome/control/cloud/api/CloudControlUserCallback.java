package com.galdarix.uhome.control.cloud.api;

/** Events of the session to the device cloud gateway. */
public interface CloudControlUserCallback {
    void onDeviceBind(String token, String deviceId, String uplusId);

    void onDeviceUnbind(String token, String deviceId);

    void onInvalidToken(String token);

    void onBusinessMessage(String message);

    void onStateChange(CloudState state);
}
