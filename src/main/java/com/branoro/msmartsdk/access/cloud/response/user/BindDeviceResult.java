package com.branoro.msmartsdk.access.cloud.response.user;

/**
 * Result of binding or activating a device: its id in the cloud.
 */
public class BindDeviceResult {
    public String id;
}
