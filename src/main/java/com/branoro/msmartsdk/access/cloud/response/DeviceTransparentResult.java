package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of a transparent send through the cloud: the device's reply (AES with the data key).
 */
public class DeviceTransparentResult {
    public String reply;
}
