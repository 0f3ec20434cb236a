package com.galdarix.uhome.control.cloud.api;

/** State of the session to the device cloud gateway; the names are uSDKCloudConnectionState's. */
public enum CloudState {
    CLOUD_CONNECTION_STATE_CONNECTING,
    CLOUD_CONNECTION_STATE_CONNECTED,
    CLOUD_CONNECTION_STATE_CONNECT_FAILED,
    CLOUD_CONNECTION_STATE_DISCONNECTED
}
