package com.cysatro.smartsocket.mqtt;

/**
 * Result of an MQTT operation: onSuccess, or onFailure with the error message. Same shape as
 * {@link com.common.util.Callback}.
 */
public interface Callback<T> extends com.common.util.Callback<T> {
}
