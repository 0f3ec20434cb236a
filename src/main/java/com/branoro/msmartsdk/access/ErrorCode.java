package com.branoro.msmartsdk.access;

/**
 * Error codes the configuration helpers report; they implement it to use the codes by name.
 */
public interface ErrorCode {
    int ERROR_CODE_NOT_LOGIN = 5889;
    int ERROR_CODE_TIMEOUT = 4610;
    int ERROR_CODE_TRANSPORT_FAILED = 4611;
    int ERROR_CODE_DEVICE_NOT_CONNECTED = 4612;
}
