package com.galdarix.uhome.usdk.api;

/** State of the connection to the device cloud gateway. */
public enum uSDKCloudConnectionState {
    CLOUD_CONNECTION_STATE_CONNECTING,
    CLOUD_CONNECTION_STATE_CONNECTED,
    CLOUD_CONNECTION_STATE_CONNECT_FAILED,
    CLOUD_CONNECTION_STATE_DISCONNECTED;

    /** The state of this name; CONNECT_FAILED for an unknown one. */
    public static uSDKCloudConnectionState getInstance(String name) {
        try {
            return valueOf(name);
        } catch (RuntimeException e) {
            return CLOUD_CONNECTION_STATE_CONNECT_FAILED;
        }
    }
}
